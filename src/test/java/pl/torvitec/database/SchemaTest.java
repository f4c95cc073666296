/*
 * Checks how model classes and their annotations become SQLite tables: table and column names,
 * constraints, defaults, hidden and static fields, and a BLOB converter. It also covers tables
 * made from a configuration's model list when the file is created, and columns added when a stored
 * model gains fields. The generated CREATE statement is read back from sqlite_master through
 * ServiceTest.schema.
 */
package pl.torvitec.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import pl.torvitec.database.converter.AbstractBlobConverter;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.model.Convert;
import pl.torvitec.database.model.Default;
import pl.torvitec.database.model.Hidden;
import pl.torvitec.database.model.Name;
import pl.torvitec.database.model.NotNull;
import pl.torvitec.database.model.Unique;
import pl.torvitec.database.util.DefaultDatabaseConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pl.torvitec.database.ServiceTest.schema;

@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

    /**
     * Stores a String as its UTF-8 bytes and decodes them back, so non-ASCII text must survive the
     * BLOB round trip.
     */
    public static class Utf8Converter extends AbstractBlobConverter<String> {
        @Override
        public String convertFrom(byte[] source) {
            return new String(source, StandardCharsets.UTF_8);
        }

        @Override
        public byte[] convertTo(String source) {
            return source.getBytes(StandardCharsets.UTF_8);
        }
    }

    @Name("people")
    public static class PersonModel extends AbstractModel {
        /**
         * Static, so it must not become a column; the schema check below looks for its name.
         */
        static String shared;
        @Name("full_name")
        @NotNull
        private String name;
        @Unique
        private String email;
        /**
         * The annotation's text goes into the column's DEFAULT clause as written.
         */
        @Default("7")
        private Integer lucky;
        /**
         * Hidden keeps the field out of the table, so it comes back null after a load.
         */
        @Hidden
        private String scratch;
        @Convert(Utf8Converter.class)
        private String secret;
    }

    @Name("pets")
    public static class PetModel extends AbstractModel {
        private String name;
    }

    /**
     * The same table once the model has gained two fields.
     */
    @Name("pets")
    public static class GrownPetModel extends AbstractModel {
        private String name;
        /**
         * A primitive int, so the row saved before this field existed reads back with age 0.
         */
        private int age;
        private String owner;
    }

    public static class TaskModel extends AbstractModel {
        private String title;
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private static PersonModel person(String name, String email) {
        PersonModel person = new PersonModel();
        person.name = name;
        person.email = email;
        person.scratch = "not stored";
        person.secret = "zażółć";
        return person;
    }

    @Test
    public void annotationsShapeTheTable() throws Exception {
        LocalService<PersonModel> people = new LocalService<PersonModel>(PersonModel.class, app);
        people.save(person("Ann", "ann@example.com"));

        // Services built without a configuration write to database.db.
        String sql = schema(app, "database.db", "people");
        // The expected text has two spaces between type and constraint, so it must match the
        // generated statement exactly.
        assertTrue(sql, sql.contains("full_name TEXT  NOT NULL"));
        assertTrue(sql, sql.contains("email TEXT  UNIQUE"));
        assertTrue(sql, sql.contains("lucky INTEGER  DEFAULT 7"));
        assertTrue(sql, sql.contains("secret BLOB"));
        assertFalse(sql, sql.contains("scratch") || sql.contains("shared"));

        PersonModel loaded = people.get().get(0);
        assertEquals("Ann", loaded.name);
        assertEquals("zażółć", loaded.secret);
        assertNull(loaded.scratch);
        // typeof in the where clause shows that the secret is stored as a BLOB value, not as text.
        assertEquals(1, people.get("typeof(secret) = 'blob'").size());

        try {
            // This is Ann's email again, so the UNIQUE constraint turns the insert into an
            // InvalidConfigurationException.
            people.save(person("Bob", "ann@example.com"));
            fail("email is unique");
        } catch (InvalidConfigurationException expected) {
        }
        try {
            people.save(person(null, "nobody@example.com"));
            fail("the name is not null");
        } catch (InvalidConfigurationException expected) {
        }
        // Neither refused save left a row behind.
        assertEquals(1, people.get().size());
    }

    @Test
    public void configuredModelsGetTablesWhenTheDatabaseIsCreated() throws Exception {
        // A configuration that lists TaskModel and names the file configured; the schema lookup
        // below finds it as configured.db.
        LocalService<TaskModel> tasks = new LocalService<TaskModel>(TaskModel.class, app,
                new DefaultDatabaseConfiguration() {
                    @Override
                    public List<Class> getModels() {
                        return Collections.<Class>singletonList(TaskModel.class);
                    }

                    @Override
                    public String getDatabaseName() {
                        return "configured";
                    }
                });
        // Reading opens the file, and the configured table must already be there.
        assertTrue(tasks.get().isEmpty());
        // The default table name drops the Model suffix: SchemaTest$TaskModel gives
        // SchemaTest$Task.
        assertNotNull(schema(app, "configured.db", "SchemaTest$Task"));
    }

    @Test
    public void fieldsAddedToAStoredModelGetTheirColumns() throws Exception {
        PetModel rex = new PetModel();
        rex.name = "Rex";
        // Saving a PetModel creates the pets table with only a name column.
        new LocalService<PetModel>(PetModel.class, app).save(rex);

        GrownPetModel tom = new GrownPetModel();
        tom.name = "Tom";
        tom.age = 3;
        tom.owner = "Ann";
        LocalService<GrownPetModel> pets = new LocalService<GrownPetModel>(GrownPetModel.class, app);
        // The grown model saves into the same pets table, so its age and owner columns must be
        // added first.
        pets.save(tom);
        // Ordering by pk puts Rex, saved first, before Tom.
        List<GrownPetModel> loaded = pets.get(null, null, null, "pk", null);
        assertEquals("Rex", loaded.get(0).name);
        assertEquals(0, loaded.get(0).age);
        assertEquals(3, loaded.get(1).age);
        assertEquals("Ann", loaded.get(1).owner);
    }
}
