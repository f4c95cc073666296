/*
 * Writes bookkeeping values into a model by reflection. Each setter uses TableResolver.findField
 * to find a field with a fixed name ("pk", "version" or "cloudSynced") on the instance's runtime
 * class, then makes it accessible and sets it. When no such field is found the call does nothing,
 * so a model without that field is left untouched.
 */
package pl.torvitec.database.util;

import java.lang.reflect.Field;

import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.TableResolver;

public final class ModelUtils {

    public static void setPk(AbstractModel instance, Long pk) throws IllegalAccessException {
        Class mClass = instance.getClass();

        final Field field = TableResolver.findField("pk", mClass);

        if (field != null) {
            field.setAccessible(true);
            // For a primitive long field Field.set unboxes pk, and a null pk then throws
            // IllegalArgumentException.
            field.set(instance, pk);
        }
    }

    public static void setVersion(AbstractModel instance, long ver) throws IllegalAccessException {
        Class mClass = instance.getClass();

        final Field version = TableResolver.findField("version", mClass);
        if (version != null) {
            version.setAccessible(true);
            version.set(instance, ver);
        }
    }

    public static void setSyncedStatus(AbstractModel instance, boolean status) throws IllegalAccessException {
        Class mClass = instance.getClass();

        final Field cloudSynced = TableResolver.findField("cloudSynced", mClass);
        if (cloudSynced != null) {
            cloudSynced.setAccessible(true);
            cloudSynced.set(instance, status);
        }
    }
}
