/*
 * Starts two worlds in turn, each with its own kakunecore server config, and checks the upper
 * bound of max_health. A cap of 70000 raises that bound, so a zombie's 5000 health comes through
 * restoreFrom unchanged. A later cap of 2000 is read from the config but leaves the bound at
 * 70000.
 */
package dev.zenlenix.kakunecore.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlenor.dysoncubeproject.TestHost;

import dev.zenlenix.kakunecore.config.KakuneCoreConfig;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaxHealthCapTest {
    @TempDir
    Path worlds;

    /** K2: the world's server config raises the max_health maximum, a later lower cap keeps it, and 5000 HP survives save and load. */
    @Test
    void serverConfigRaisesMaxHealthCapAndNeverLowersIt() throws IOException {
        // The attribute is a registry value shared by both hosts, so the second host sees the
        // bound that the first one set.
        RangedAttribute maxHealth = (RangedAttribute) Attributes.MAX_HEALTH.value();
        try (TestHost host = new TestHost(TestHost.config(worlds.resolve("raised"), "kakunecore", "maxHealthCap = 70000.0\n"), Dist.DEDICATED_SERVER)) {
            assertEquals(70000.0, maxHealth.getMaxValue());
            Zombie zombie = EntityType.ZOMBIE.create(host.server.overworld(), null);
            zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(5000.0);
            zombie.setHealth(5000.0F);
            Zombie restored = EntityType.ZOMBIE.create(host.server.overworld(), null);
            // restoreFrom copies the zombie through its saved data, so this checks that 5000
            // survives a save and load.
            restored.restoreFrom(zombie);
            assertEquals(5000.0, restored.getAttributeValue(Attributes.MAX_HEALTH));
            assertEquals(5000.0F, restored.getHealth());
        }

        try (TestHost host = new TestHost(TestHost.config(worlds.resolve("lowered"), "kakunecore", "maxHealthCap = 2000.0\n"), Dist.DEDICATED_SERVER)) {
            assertEquals(2000.0, KakuneCoreConfig.MAX_HEALTH_CAP.getAsDouble());
            assertEquals(70000.0, maxHealth.getMaxValue());
        }
    }
}
