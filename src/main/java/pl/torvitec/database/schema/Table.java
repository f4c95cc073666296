/*
 * Describes how one model class is stored: its name, model class, ordered column list and a cached
 * flag. TableResolver fills it in and may add link columns to the list later, when other models
 * reference this one.
 */
package pl.torvitec.database.schema;

import java.util.List;

public class Table {

	private String name;
	/**
	 * May be null, because TableResolver stores null when a model yields no columns; each helper
	 * below checks for that.
	 */
	private List<Column> columns;
	private Class model;
	/**
	 * Defaults to true; TableResolver sets it to false for a model marked NotCache.
	 */
	private boolean cached = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	public Class getModel() {
		return model;
	}

	public void setModel(Class model) {
		this.model = model;
	}

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Counts the columns whose value does not come from another table; for example, 5 columns of
     * which 2 take their value from another table give 3. Returns null, not 0, when columns is
     * null.
     */
    public Integer getRealColumnCount() {
        Integer result;
        if (columns !=null) {
            int count = 0;
            for (Column column : columns) {
                if (!column.hasValueFromOtherTable()) {
                    count++;
                }
            }
            result = count;
        } else {
            result = null;
        }
        return result;
    }

    public Column getColumn(String name) {
        if (columns != null) {
            for (Column column : columns) {
                if (name.equals(column.getName())) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the Java field name, skipping columns that have no model field.
     */
    public Column getColumnForField(String name) {
        if (columns != null) {
            for (Column column : columns) {
                if ((column.getModelField() != null) && (name.equals(column.getModelField().getName()))) {
                    return column;
                }
            }
        }
        return null;
    }
}
