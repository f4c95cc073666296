/*
 * Fills an existing object of type T from data of type S.
 */
package pl.torvitec.database.populator;

public interface Populator<T, S> {
    public void populate(T toPopulate, S data);
}
