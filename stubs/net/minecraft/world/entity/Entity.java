// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected Level level;
    protected Vec3 position = Vec3.ZERO;
    protected float yRot;
    protected float xRot;
    protected final UUID uuid;
    protected final Set<String> tags = new LinkedHashSet<>();
    /** Fabric's data attachments, which Fabric API adds to every entity. */
    protected final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public UUID getUUID() { return uuid; }
    public Set<String> entityTags() { return tags; }
    /**
     * Unlike Minecraft, which refuses a new tag once an entity holds 1024, this stub adds any
     * number of tags.
     */
    public boolean addTag(String tag) { return tags.add(tag); }

    /**
     * Only the stored position changes here; Minecraft's setPos also moves the entity's bounding
     * box and block position.
     */
    public void setPos(Vec3 pos) { this.position = pos; }

    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    public <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            value = type.initializer().get();
            attachments.put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    public Map<AttachmentType<?>, Object> attachments() { return attachments; }
}
