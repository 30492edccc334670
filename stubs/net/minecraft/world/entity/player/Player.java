// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public static final int INVENTORY_SIZE = 36;
    protected final String name;
    /** Main inventory slots; slot 0 is the hand. */
    protected final List<ItemStack> inventory = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
        for (int i = 0; i < INVENTORY_SIZE; i++) inventory.add(ItemStack.EMPTY);
    }

    public Component getName() { return Component.literal(name); }
    public List<ItemStack> getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.get(0) : ItemStack.EMPTY;
    }

    /** Puts the stack in the first free slot; false when none is free. */
    public boolean addItem(ItemStack stack) {
        int free = inventory.indexOf(ItemStack.EMPTY);
        if (free < 0) return false;
        inventory.set(free, stack);
        return true;
    }
}
