/*
 * Builds the Table that describes how a model class is stored, by reflection on its fields and
 * their annotations, and keeps each result in the table cache of its configuration. getTable
 * returns a cached Table, or else names a new one, caches it and fills in its columns. Each
 * non-static field without @Hidden becomes a column carrying its name, flags and converter. A
 * field whose type the subclass's resolveType does not accept must be a model or a List of models:
 * that model's table is resolved in turn and gains a foreign key column pointing back at this
 * table.
 */
package pl.torvitec.database.schema;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.torvitec.database.converter.Converter;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.model.AutoIncrement;
import pl.torvitec.database.model.Convert;
import pl.torvitec.database.model.Default;
import pl.torvitec.database.model.Hidden;
import pl.torvitec.database.model.Name;
import pl.torvitec.database.model.NotCache;
import pl.torvitec.database.model.NotNull;
import pl.torvitec.database.model.NotSync;
import pl.torvitec.database.model.Unique;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;

public abstract class TableResolver {
	/**
	 * Compared case-insensitively at the end of a class name; for example, UserModel and Usermodel
	 * both give the table name User.
	 */
	private static final String SUFFIX = "MODEL";

	private DatabaseConfiguration configuration;

	public TableResolver(DatabaseConfiguration configuration) {
		this.configuration = configuration;
	}

	public Table getTable(AbstractModel model) throws IllegalStateException, IllegalArgumentException {
		return this.getTable(model.getClass());
	}

	public Table getTable(Class mClass) throws IllegalStateException, IllegalArgumentException {
		Table table;

		// Rejects classes that are not models with IllegalArgumentException before touching the
		// cache.
		if (!AbstractModel.class.isAssignableFrom(mClass))
			throw new IllegalArgumentException("Class must extends AbstractModel");

		// A cache hit returns the same Table object, which during a recursive build can be one
		// whose columns are still being added.
		table = Config.getTableCache(configuration).get(mClass);

		if (table != null)
			return table;

		table = new Table();
		table.setModel(mClass);
		table.setName(getName(mClass));

		if (mClass.isAnnotationPresent(NotCache.class)) {
			table.setCached(false);
		} else {
			table.setCached(true);
		}

		// The table is cached, with an empty column list, before its columns are built, so a model
		// that references itself or is referenced back finds it instead of resolving it again.
		// Building them can resolve and cache referenced tables first. A failed build is uncached.
		table.setColumns(new ArrayList<Column>());
		Config.getTableCache(configuration).put(mClass, table);

		try {
			// Only this class's cache entry is removed on failure; tables resolved for references
			// during the attempt stay cached.
			table.setColumns(getColumns(table, mClass));
		} catch (RuntimeException e) {
			Config.getTableCache(configuration).remove(mClass);
			throw e;
		}

		return table;
	}

	private String getName(Class mClass) throws IllegalStateException {
		String name;

		if (mClass.isAnnotationPresent(Name.class)) {
			Name nameAnnotation = (Name) mClass.getAnnotation(Name.class);
			name = nameAnnotation.value();

			if (name.length() > 0)
				return name;
		} else {
			name = mClass.getName();
			// lastIndexOf gives -1 for a class with no package, so the substring then starts at 0.
			int begin = name.lastIndexOf(".");
			int end = name.length();

			if (name.toUpperCase().endsWith(SUFFIX))
				end = name.toUpperCase().lastIndexOf(SUFFIX);

			name = name.substring(begin + 1, end);

			if (name.length() > 0)
				return name;
		}

		throw new IllegalStateException("Class name is too short");
	}

	/**
	 * Visits subclass fields first and superclasses after, so AbstractModel's columns come last.
	 * Returns null, not an empty list, when no field yields a column. Columns go into the table's
	 * own list, which also gains the link columns of models that reference this one back.
	 */
	private List<Column> getColumns(Table table, Class mClass) throws IllegalArgumentException {
		List<Field> allFields = this.getFields(mClass);
		List<Column> columns = table.getColumns();
		Column column;

		for (Field field : allFields) {
			column = new Column();

			if (collectData(table, column, field)) {
				// Compares the column name after @Name is applied, so any field named or renamed
				// to pk becomes the key column with all four flags set.
				if (column.getName().equals(AbstractModel.PK)) {
					column.setPk(true);
					column.setNotNull(true);
					column.setUnique(true);
					column.setAutoIncrement(true);
				}

				columns.add(column);
			}
		}

		if (columns.isEmpty()) {
			columns = null;
		}

		return columns;
	}

	private boolean collectData(Table table, Column column, Field field) throws IllegalArgumentException {
		boolean collected;
		String value;

		// Static fields, such as AbstractModel's name constants, never become columns.
		if (Modifier.isStatic(field.getModifiers())) {
			collected = false;
		} else if (field.isAnnotationPresent(Hidden.class)) {
			collected = false;
		} else {

			// The column name defaults to the field name; a non-empty @Name value below replaces
			// it.
			column.setName(field.getName());
			column.setModelField(field);


			if (field.isAnnotationPresent(Name.class)) {
				Name name = field.getAnnotation(Name.class);
				value = name.value();

				if (value.length() > 0)
					column.setName(value);
			}

			if (field.isAnnotationPresent(Unique.class)) {
				column.setUnique(true);
			}

			if (field.isAnnotationPresent(NotNull.class)) {
				column.setNotNull(true);
			}

			if (field.isAnnotationPresent(AutoIncrement.class)) {
				column.setAutoIncrement(true);
			}

			if (field.isAnnotationPresent(Default.class)) {
				Default defaultAnnotation = field.getAnnotation(Default.class);
				value = defaultAnnotation.value();

				if (value.length() > 0)
					column.setDefaultValue(value);
			}

			if (field.isAnnotationPresent(NotSync.class)) {
				column.setSyncable(false);
			} else {
				column.setSyncable(true);
			}

			Class fieldType = null;

			if (field.isAnnotationPresent(Convert.class)) {
				Convert converter = field.getAnnotation(Convert.class);
				Class modelConverter = converter.value();

				// The bare Converter interface given as the value counts as no converter, so the
				// field's own type decides the column type.
				if (!Converter.class.equals(modelConverter) &&
						Converter.class.isAssignableFrom(modelConverter)) {
					column.setConverter(modelConverter);

					// Can return null, for example when the converter's target type is a type
					// variable; the converter stays set and the field type is used instead.
					fieldType = getConvertedType(modelConverter);
					column.setOutputType(fieldType);
				}
			}

			if (fieldType == null)
				fieldType = field.getType();

			// A false result routes the field to the reference path. For a List field, the element
			// class is taken from its first type argument: List<ItemModel> refers to ItemModel. A
			// raw List or a wildcard argument fails the cast with ClassCastException.
			if (!resolveType(fieldType, column)) {
				if (List.class.isAssignableFrom(field.getType())) {
					ParameterizedType collectionType = (ParameterizedType) field.getGenericType();

					Class referenceClass = (Class) collectionType.getActualTypeArguments()[0];

					addReferenceColumn(table, column, field, referenceClass);

					column.setCollection(true);
				} else {
					addReferenceColumn(table, column, field, field.getType());

					column.setCollection(false);
				}
			}

			// Reference fields count as collected too, so the owning column stays in this table,
			// marked with the class it refers to.
			collected = true;

		}

		return collected;
	}

	/**
	 * Resolves, or for a self-reference reuses, the referenced table. It adds to that table a
	 * foreign key column named after this table and column and typed like Integer. For example, a
	 * column items in table Order referring to ItemModel gives the column Order_items_pk in table
	 * Item. For a self-reference, this link column enters this table's list ahead of the field's
	 * own column.
	 */
	protected void addReferenceColumn(Table table, Column column, Field field, Class referenceClass) {
		if (!AbstractModel.class.isAssignableFrom(referenceClass)) {
			throw new IllegalArgumentException("Unsupported type of " + field.getName());
		}

		Table referenceTable = getTable(referenceClass);

		Column referenceColumn = new Column();
		referenceColumn.setName(getReferenceColumnName(table.getName(), column));
		referenceColumn.setReferenceTable(table.getName());
		referenceColumn.setReferenceClass(table.getModel());
		referenceColumn.setForeignKey(true);

		if (!resolveType(Integer.class, referenceColumn)) {
			throw new IllegalArgumentException("Type for Integer not found");
		}

		referenceTable.getColumns().add(referenceColumn);

		column.setReferenceClass(referenceClass);
		column.setReferenceTable(referenceTable.getName());
	}

    // Finds the target type T of Converter<S, T> implemented by the converter class or its superclasses
    protected Class getConvertedType(Class modelConverter) {
        Type fieldConvertedType = null;

        do {
            // Only interfaces declared directly on each class are checked; an interface that
            // merely extends Converter is not searched further.
            for (Type genericInterface : modelConverter.getGenericInterfaces()) {
                if (genericInterface instanceof ParameterizedType) {
                    if (Converter.class.equals(((ParameterizedType) genericInterface).getRawType())) {
                        fieldConvertedType = ((ParameterizedType) genericInterface).getActualTypeArguments()[1];
                        break;
                    }
                }
            }

            // Walks up the superclasses. For example, a converter extending
            // AbstractBlobConverter<Date> finds Converter<S, byte[]> on AbstractBlobConverter and
            // yields byte[].
            if (fieldConvertedType == null)
                modelConverter = modelConverter.getSuperclass();

        } while (fieldConvertedType == null && !modelConverter.equals(Object.class));

        if (fieldConvertedType != null) {
            if (GenericArrayType.class.isAssignableFrom(fieldConvertedType.getClass()) &&
                    ((GenericArrayType) fieldConvertedType).getGenericComponentType().equals(byte.class)) {
                fieldConvertedType = byte[].class;
            } else if (Class.class.isAssignableFrom(fieldConvertedType.getClass())) {
                fieldConvertedType = (Class) fieldConvertedType;
            } else {
                fieldConvertedType = null;
            }
        }

        return (Class) fieldConvertedType;
    }

	/**
	 * Returns every declared field, including static and private ones, for the class and its model
	 * superclasses. It stops at the first superclass that is not a model; filtering is done in
	 * collectData.
	 */
	public static List<Field> getFields(Class mClass) {
		List<Field> fields = new LinkedList<Field>();
		Class modelClass = mClass;

		while (AbstractModel.class.isAssignableFrom(modelClass)) {
			for (Field field : modelClass.getDeclaredFields()) {
				fields.add(field);
			}

			modelClass = modelClass.getSuperclass();
		}

		return fields;
	}

	/**
	 * Searches from the given class upward, so a subclass field hides a same-named superclass
	 * field. Returns null when no model class in the chain declares the name.
	 */
	public static Field findField(String name, Class mClass) {
		Field field = null;
		Class modelClass = mClass;

		while (field == null && AbstractModel.class.isAssignableFrom(modelClass)) {
			try {
				field = modelClass.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				modelClass = modelClass.getSuperclass();
			}
		}

		return field;
	}
	
	/**
	 * Returns true for a type it can store directly in the column, and false to send the field
	 * down the reference path. addReferenceColumn requires true for Integer.
	 */
	protected abstract boolean resolveType(Class type, Column column);

    /**
     * For example, table Order and column items give Order_items_pk.
     */
    public static String getReferenceColumnName(String tableName, Column ownerColumn) {
        return tableName + "_" + ownerColumn.getName() + "_" + AbstractModel.PK;
    }
}
