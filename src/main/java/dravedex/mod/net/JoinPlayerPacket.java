/*
 * Network payload carrying one target UUID as a plain UTF-8 string, with no parsing in the codec.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record JoinPlayerPacket(String targetUuid) implements CustomPacketPayload {
    public static final Type<JoinPlayerPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("join_player"));
    /**
     * The string is sent as it stands, so text that is not a valid UUID still decodes, because the
     * codec only reads a UTF-8 string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JoinPlayerPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, JoinPlayerPacket::targetUuid,
            JoinPlayerPacket::new);
    @Override public Type<JoinPlayerPacket> type() { return TYPE; }
}
