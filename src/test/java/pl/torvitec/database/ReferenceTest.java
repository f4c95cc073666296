/*
 * Checks, through LocalService on a Robolectric application, how models that hold other models or
 * lists of them are stored. A save writes the referenced rows along with the owner, and a get
 * rebuilds them. Nesting works two levels deep, and a model that lists its own type is refused. A
 * failed reference save leaves every table involved empty, and the populator is checked on its own
 * as well.
 */
package pl.torvitec.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.model.NotNull;
import pl.torvitec.database.populator.ObjectPopulator;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.schema.TableResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ReferenceTest {

    /**
     * An owner with one plain field, one single reference and one list reference, so a single save
     * touches three tables.
     */
    public static class OrderModel extends AbstractModel {
        private String customer;
        private AddressModel address;
        private List<ItemModel> items;
    }

    public static class AddressModel extends AbstractModel {
        private String street;
    }

    /**
     * The NotNull name lets a test make one item's insert fail after other rows may already have
     * been written.
     */
    public static class ItemModel extends AbstractModel {
        @NotNull
        private String name;
    }

    public static class ToyModel extends AbstractModel {
        private String name;
    }

    /**
     * ToyModel has two owners, and each of them an owner of its own.
     */
    public static class BoxModel extends AbstractModel {
        private ToyModel toy;
    }

    public static class BagModel extends AbstractModel {
        private ToyModel toy;
    }

    public static class ShelfModel extends AbstractModel {
        private BoxModel box;
    }

    /**
     * A crate is saved only to put a second chain of owners of ToyModel into the same file before
     * the shelf is saved.
     */
    public static class CrateModel extends AbstractModel {
        private BagModel bag;
    }

    /**
     * Lists its own type, so its table would be needed before the table itself exists.
     */
    public static class NodeModel extends AbstractModel {
        private List<NodeModel> children;
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private static ItemModel item(String name) {
        ItemModel item = new ItemModel();
        item.name = name;
        return item;
    }

    private static OrderModel order(ItemModel... items) {
        OrderModel order = new OrderModel();
        order.customer = "Ann";
        order.address = new AddressModel();
        order.address.street = "Main Street";
        order.items = new ArrayList<ItemModel>(Arrays.asList(items));
        return order;
    }

    @Test
    public void referencedModelsAreSavedAndLoadedWithTheirOwner() throws Exception {
        LocalService<OrderModel> orders = new LocalService<OrderModel>(OrderModel.class, app);
        OrderModel order = order(item("tea"), item("milk"));
        // save returns the owner's primary key, which is used below to read the whole graph back.
        long pk = orders.save(order);

        OrderModel loaded = orders.get(pk);
        assertEquals("Ann", loaded.customer);
        assertEquals("Main Street", loaded.address.street);
        // List order survives the round trip: tea comes back before milk.
        assertEquals(2, loaded.items.size());
        assertEquals("tea", loaded.items.get(0).name);
        assertEquals("milk", loaded.items.get(1).name);

        // Removing an item from the loaded list and saving again must unlink the dropped item, so
        // the reload sees only one.
        loaded.items.remove(1);
        orders.save(loaded);
        assertEquals("an item dropped from the list is no longer linked", 1, orders.get(pk).items.size());
    }

    @Test
    public void referencesTwoLevelsDeepAreSavedAndLoaded() throws Exception {
        ShelfModel shelf = new ShelfModel();
        shelf.box = new BoxModel();
        shelf.box.toy = new ToyModel();
        shelf.box.toy.name = "car";
        LocalService<ShelfModel> shelves = new LocalService<ShelfModel>(ShelfModel.class, app);
        new LocalService<CrateModel>(CrateModel.class, app).save(new CrateModel());

        // The key returned by save reads the shelf back, and the toy's name is reached through its
        // box.
        assertEquals("car", shelves.get(shelves.save(shelf)).box.toy.name);
    }

    @Test
    public void aModelThatReferencesItselfIsRefused() throws Exception {
        try {
            // The refusal arrives as the unchecked InvalidConfigurationException, and its message
            // must name the cross reference.
            new LocalService<NodeModel>(NodeModel.class, app).save(new NodeModel());
            fail("a table cannot be created before itself");
        } catch (InvalidConfigurationException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Cross referencing"));
        }
    }

    @Test
    public void thePopulatorSetsPrimitiveFieldsToo() {
        Column version = new Column();
        // version is not declared in NodeModel but inherited, so findField must also search
        // superclasses.
        version.setModelField(TableResolver.findField("version", NodeModel.class));
        NodeModel node = new NodeModel();
        // A one-entry map from the column to the value 4L is all the populator gets to write.
        new ObjectPopulator().populate(node, Collections.<Column, Object>singletonMap(version, 4L));
        assertEquals(4L, (long) node.getVersion());
    }

    @Test
    public void aFailingReferenceRollsBackTheWholeSave() throws Exception {
        LocalService<OrderModel> orders = new LocalService<OrderModel>(OrderModel.class, app);
        try {
            // The second item has a null name, so its insert breaks the NotNull rule after the
            // address and the first item could already have gone in.
            orders.save(order(item("tea"), item(null)));
            fail("an item's name is not null");
        } catch (InvalidConfigurationException expected) {
        }
        // All three tables must be empty: the owner, the address and the tea item are undone
        // together with the failed item.
        assertTrue(orders.get().isEmpty());
        assertTrue(new LocalService<AddressModel>(AddressModel.class, app).get().isEmpty());
        assertTrue(new LocalService<ItemModel>(ItemModel.class, app).get().isEmpty());
    }
}
