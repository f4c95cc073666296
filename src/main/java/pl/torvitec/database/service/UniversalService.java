/*
 * Declares the operations a storage backend behind DefaultUniversalService provides: load one
 * model by class and id, load all models of a class, save a model and get back a Long, and remove
 * a model either by instance or by class and id.
 */
package pl.torvitec.database.service;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;

public interface UniversalService {

    public AbstractModel get(Class<? extends AbstractModel> mClass, long id) throws InvalidConfigurationException, IOException;


    public List<AbstractModel> get(Class<? extends AbstractModel> mClass) throws InvalidConfigurationException, IOException;


    public Long save(AbstractModel model) throws InvalidConfigurationException, IOException ;


    public void remove(AbstractModel model) throws InvalidConfigurationException, IOException ;


    public void remove(Class<? extends AbstractModel> mClass, long id) throws InvalidConfigurationException, IOException ;
}
