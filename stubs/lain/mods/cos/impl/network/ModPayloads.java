// Stand-in for the cosmetic armor mod's ModPayloads: only what this project calls.
package lain.mods.cos.impl.network;

import lain.mods.cos.impl.inventory.ContainerCosArmor;
import net.minecraft.world.entity.player.Player;

public final class ModPayloads {
    public static boolean canSetSkinArmor(Player player, int slot) {
        return player.containerMenu instanceof ContainerCosArmor && slot >= 0 && slot < 4;
    }
}
