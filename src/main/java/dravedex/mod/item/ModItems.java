package dravedex.mod.item;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** The mod's items: the Galaxy Map, which opens the universe map when used. */
public final class ModItems {

    private ModItems() {
    }

    /** One map per stack. */
    public static final Item GALAXY_MAP = register("galaxy_map", new Item.Properties().stacksTo(1));

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, TwoSixTwo_Arskiz.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    /** Forces class init so the items are registered. */
    public static void init() {
    }
}
