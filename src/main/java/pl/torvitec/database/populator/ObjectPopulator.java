package pl.torvitec.database.populator;

import java.lang.reflect.Field;
import java.util.Map;

import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.Column;

/**
 * Writes column values straight onto model fields without converters. Columns without a model
 * field are skipped.
 */
public class ObjectPopulator implements Populator<AbstractModel, Map<Column, Object>> {
    @Override
    public void populate(AbstractModel target, Map<Column, Object> source) {
        for (Map.Entry<Column, Object> entry : source.entrySet()) {
            Field field = entry.getKey().getModelField();
            if (field != null) {
                field.setAccessible(true);
                try {
                    // Class.cast throws ClassCastException when the value is not an instance of
                    // the field type. A primitive field takes the boxed value, which set unboxes.
                    // Access errors are printed, and the remaining entries are still applied.
                    field.set(target, field.getType().isPrimitive() ? entry.getValue()
                            : field.getType().cast(entry.getValue()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
