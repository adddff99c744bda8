/*
 * Exercises the Dyson Cube browser against a client-mode TestHost with several logged-in players.
 * openBrowser reaches it the way a player does: it places a rail ejector, uses it and presses
 * Browse. Each click that needs the server is followed by a tick, so the answer arrives before the
 * screen is drawn again. One test covers row actions, access changes and invites; the other covers
 * sorting, filtering, paging and the periodic refresh, read through sails.
 */
package com.zenlenor.dysoncubeproject.client;

import static com.zenlenor.dysoncubeproject.client.Gui.assertShown;
import static com.zenlenor.dysoncubeproject.client.Gui.click;
import static com.zenlenor.dysoncubeproject.client.Gui.texts;
import static com.zenlenor.dysoncubeproject.client.Gui.type;
import static com.zenlenor.dysoncubeproject.client.Gui.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DysonSphereBrowserScreenTest {
    @TempDir
    Path world;

    /** D6: the browser opened from the machine screen lists the server's Cubes; row actions, the invite box and Personal Cube reach the server. */
    @Test
    void browserRowsInviteAndPersonalReachTheServer() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player, alex = host.login("Alex");
            host.login("Bea");
            String devCube = dev.getUUID().toString(), alexCube = alex.getUUID().toString();
            host.setAccess(alex, SphereAccess.PUBLIC);
            openBrowser(host);
            assertShown(texts("browser"), "Dyson Cube Browser", "Alex", "Public • 1 member(s)", "Access: Private", "Use",
                    "Set your Cube to Semi-Public to invite players.");
            // Dev's own cube is still private, so the invite hint shows and the player name box
            // stays hidden.
            assertFalse(widget("Player name").visible);

            click("Use");
            host.tick(1);
            assertEquals(alexCube, ClientDysonState.current().sphereId());
            // Joining raises Alex's member count from 1 to 2.
            assertShown(texts("browser-using"), "Using", "Public • 2 member(s)");

            click("Access: Private");
            host.tick(1);
            assertShown(texts("browser-semi-public"), "Access: Semi-Public", "Invite player:");
            // The list refreshes while the name is typed; the keystrokes after it still count.
            click("Player name");
            type(" Be");
            host.tick(60);
            type("a ");
            click("Invite");
            host.tick(1);
            // The spaces typed around "Bea" do not stop the invite from finding her, and the box
            // is emptied afterwards.
            assertEquals("Invited Bea to the Cube.", dev.receivedMessages().getLast());
            assertEquals("", ((EditBox) widget("Player name")).getValue());

            click("Personal Cube");
            host.tick(1);
            assertEquals(devCube, ClientDysonState.current().sphereId());
            click("Done");
            assertNull(Minecraft.getInstance().screen);
        }
    }

    /** D6 rules: rows sort by FE/t (High → Low, then Low → High), four a page, and the access filter narrows them; each change goes back to page 1. */
    @Test
    void browserSortsFiltersAndPages() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player, alex = host.login("Alex"), bea = host.login("Bea");
            host.setAccess(alex, SphereAccess.PUBLIC);
            host.setAccess(bea, SphereAccess.SEMI_PUBLIC);
            List<String> cubes = List.of(dev.getUUID().toString(), bea.getUUID().toString(), alex.getUUID().toString(), "moon", "mars", "io", "titan");
            // Dev, Bea and Alex get 1, 2 and 3 sails, the four invented ids 0; all have 9 beams,
            // so sails alone set the order.
            for (int i = 0; i < cubes.size(); i++) host.setSphere(cubes.get(i), 9, i < 3 ? i + 1 : 0);
            openBrowser(host);
            // Seven rows at four a page: page 1 holds 3, 2, 1 and one 0-sail row, and page 2 holds
            // the other three.
            assertEquals(List.of("Sails 3  Beams 9", "Sails 2  Beams 9", "Sails 1  Beams 9", "Sails 0  Beams 9"), sails("browser-high-low"));
            assertShown(texts("browser-high-low"), "Page 1 / 2");
            // < is disabled on the first page, and > on the last.
            assertFalse(widget("<").active);
            click(">");
            assertEquals(3, sails("browser-page-2").size());
            assertShown(texts("browser-page-2"), "Page 2 / 2");
            assertFalse(widget(">").active);

            click("FE/t: High → Low");
            assertShown(texts("browser-low-high"), "FE/t: Low → High", "Page 1 / 2");
            click(">");
            // Under Low → High, page 2 holds the last three rows: 1, 2, 3.
            assertEquals(List.of("Sails 1  Beams 9", "Sails 2  Beams 9", "Sails 3  Beams 9"), sails("browser-low-high-2"));

            click("Filter: All");
            // Five private rows, Dev's and the four invented ids, still fill two pages.
            assertShown(texts("browser-private"), "Filter: Private", "Page 1 / 2");
            assertFalse(widget("Private").active);
            click("Filter: Private");
            // Each filter click moves on to the next filter: All, Private, Semi-Public, Public,
            // then All again.
            assertShown(texts("browser-semi-public"), "Filter: Semi-Public", "Page 1 / 1", "Bea");
            click("Request");
            host.tick(1);
            // Bea's cube is semi-public, so Dev's click sends her a request carrying an Accept
            // link.
            assertEquals("Dev requested access to Dyson Cube '" + cubes.get(1) + "'. [Accept]", bea.receivedMessages().getLast());
            // Once sent, the row's button turns into a disabled Requested.
            assertFalse(widget("Requested").active);
            click("Filter: Semi-Public");
            // Only Alex's cube is public, with its 3 sails.
            assertEquals(List.of("Sails 3  Beams 9"), sails("browser-public"));
            click("Filter: Public");
            assertShown(texts("browser-all"), "Filter: All", "Page 1 / 2");

            // The list refreshes itself every 60 ticks from the server.
            click("FE/t: Low → High");
            host.command(dev, 4, "dysoncubeproject set panels " + cubes.get(2) + " 30");
            host.tick(60);
            // Back under High → Low, Alex's cube with 30 sails now leads the list, which only the
            // timed refresh can have brought.
            assertEquals("Sails 30  Beams 9", sails("browser-refreshed").getFirst());
        }
    }

    /**
     * Places an ejector for the host player, uses it and presses Browse, so the browser is opened
     * from the machine screen as in play.
     */
    private static void openBrowser(TestHost host) {
        BlockPos ejector = new BlockPos(3, 0, 0);
        host.place(host.player, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), ejector);
        host.useItemOn(host.player, ItemStack.EMPTY, ejector, Direction.NORTH);
        click("Browse");
        host.tick(1);
        assertInstanceOf(DysonSphereBrowserScreen.class, Minecraft.getInstance().screen);
    }

    private static List<String> sails(String png) {
        // Draws the screen under the given PNG name and keeps only the row lines that begin with
        // "Sails ".
        return texts(png).stream().filter(text -> text.startsWith("Sails ")).toList();
    }
}
