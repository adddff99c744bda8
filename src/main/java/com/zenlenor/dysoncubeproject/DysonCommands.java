/*
 * Builds the /dysoncubeproject command tree and its handlers, each of which loads
 * DysonSphereSavedData for the source's level, hands the request to it, and returns 1 on success
 * or 0 on failure. The three sphere subcommands act for the calling player, and on success they
 * push fresh state to the affected players through DysonNetwork. The set and add operations
 * require owner permission level and edit a sphere's beam or solar-panel count directly. They
 * clamp the result to the range from zero to the int maximum and mark the data dirty.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class DysonCommands {
    private DysonCommands() {}

    public static void register(RegisterCommandsEvent event) {
        // Suggests the keys of the saved sphere map, or nothing when the level has no saved data.
        // Only the set and add branches attach it, so the sphere subcommands offer no completions
        // for their id.
        final SuggestionProvider<CommandSourceStack> sphereSuggestions = (context, builder) -> {
            final DysonSphereSavedData data = DysonSphereSavedData.get(context.getSource().getLevel());
            return SharedSuggestionProvider.suggest(data == null ? List.of() : data.spheres().keySet(), builder);
        };
        // sphereId uses string(), so an id with spaces can be quoted. playerId uses word(), which
        // still accepts a UUID because unquoted Brigadier words allow hyphens.
        event.getDispatcher().register(Commands.literal("dysoncubeproject")
                .then(Commands.literal("sphere")
                        .then(Commands.literal("accept-invite")
                                .then(Commands.argument("sphereId", StringArgumentType.string())
                                        .executes(DysonCommands::acceptInvite)))
                        .then(Commands.literal("accept-request")
                                .then(Commands.argument("sphereId", StringArgumentType.string())
                                        .then(Commands.argument("playerId", StringArgumentType.word())
                                                .executes(DysonCommands::acceptRequest))))
                        .then(Commands.literal("join")
                                .then(Commands.argument("sphereId", StringArgumentType.string())
                                        .executes(DysonCommands::joinSphere))))
                .then(operation("set", "beams", true, sphereSuggestions))
                .then(operation("set", "panels", false, sphereSuggestions))
                .then(operation("add", "beams", true, sphereSuggestions))
                .then(operation("add", "panels", false, sphereSuggestions)));
    }

    /**
     * Builds "<operation> <component> <sphereId> <value or delta>". For example, "add beams alpha
     * -5" takes five beams from sphere alpha, while set rejects negative input at parse time
     * through integer(0).
     */
    private static LiteralArgumentBuilder<CommandSourceStack> operation(String operation, String component,
                                                                        boolean beams, SuggestionProvider<CommandSourceStack> suggestions) {
        // Any operation other than "set" is treated as an add.
        final boolean set = operation.equals("set");
        final String valueName = set ? "value" : "delta";
        return Commands.literal(operation)
                .requires(Commands.hasPermission(Commands.LEVEL_OWNERS))
                .then(Commands.literal(component)
                .then(Commands.argument("sphereId", StringArgumentType.string())
                        .suggests(suggestions)
                .then(Commands.argument(valueName, set ? IntegerArgumentType.integer(0) : IntegerArgumentType.integer())
                        .executes(context -> mutate(context, valueName, set, beams)))));
    }

    private static int acceptInvite(CommandContext<CommandSourceStack> context) {
        // getPlayer is null when the command runs from the console or a command block, so these
        // player-only subcommands return 0 without a message.
        final ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        final DysonSphereSavedData data = DysonSphereSavedData.get(player.level());
        final String sphereId = StringArgumentType.getString(context, "sphereId");
        if (data == null || !data.acceptInvitation(player.getUUID(), player.getName().getString(), sphereId)) {
            context.getSource().sendFailure(Component.literal("That Dyson Cube invitation is no longer available."));
            return 0;
        }
        // Updated state reaches the player only after the saved data has accepted the change.
        DysonNetwork.syncPlayer(player, data);
        DysonNetwork.sendBrowserState(player, data);
        context.getSource().sendSuccess(() -> Component.literal("Invitation accepted. You are now using that Cube."), false);
        return 1;
    }

    private static int acceptRequest(CommandContext<CommandSourceStack> context) {
        final ServerPlayer owner = context.getSource().getPlayer();
        if (owner == null) return 0;
        final UUID requesterId;
        // UUID.fromString throws IllegalArgumentException on malformed text, and this turns it
        // into a chat failure instead of a command error.
        try {
            requesterId = UUID.fromString(StringArgumentType.getString(context, "playerId"));
        } catch (IllegalArgumentException exception) {
            context.getSource().sendFailure(Component.literal("Invalid player UUID."));
            return 0;
        }
        final String sphereId = StringArgumentType.getString(context, "sphereId");
        final DysonSphereSavedData data = DysonSphereSavedData.get(owner.level());
        // A false from acceptRequest covers both a request that is no longer pending and a caller
        // who does not own the Cube, so the message names both cases.
        if (data == null || !data.acceptRequest(owner.getUUID(), sphereId, requesterId)) {
            context.getSource().sendFailure(Component.literal("That request is no longer pending or you do not own the Cube."));
            return 0;
        }
        // The requester may be offline; in that case only the saved data changes and they are sent
        // nothing now.
        final ServerPlayer requester = owner.level().getServer().getPlayerList().getPlayer(requesterId);
        if (requester != null) {
            requester.sendSystemMessage(Component.literal(
                    owner.getName().getString() + " accepted your Dyson Cube request. You are now using that Cube."));
            DysonNetwork.syncPlayer(requester, data);
            DysonNetwork.sendBrowserState(requester, data);
        }
        // The owner's browser is refreshed whether or not the requester is online.
        DysonNetwork.sendBrowserState(owner, data);
        context.getSource().sendSuccess(() -> Component.literal("Dyson Cube request accepted."), false);
        return 1;
    }

    private static int joinSphere(CommandContext<CommandSourceStack> context) {
        final ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        final String sphereId = StringArgumentType.getString(context, "sphereId");
        final DysonSphereSavedData data = DysonSphereSavedData.get(player.level());
        if (data == null || !data.joinSphere(player.getUUID(), player.getName().getString(), sphereId)) {
            context.getSource().sendFailure(Component.literal("You do not have access to that Dyson Cube."));
            return 0;
        }
        DysonNetwork.syncPlayer(player, data);
        DysonNetwork.sendBrowserState(player, data);
        context.getSource().sendSuccess(() -> Component.literal("Now using Dyson Cube '" + sphereId + "'."), false);
        return 1;
    }

    private static int mutate(CommandContext<CommandSourceStack> context, String valueName, boolean set, boolean beams) {
        // Uses the source level rather than a player, so set and add also work from the console.
        final DysonSphereSavedData data = DysonSphereSavedData.get(context.getSource().getLevel());
        if (data == null) {
            return 0;
        }
        // The id is normalized before lookup, and the normalized form is what appears in the
        // reply.
        final String sphereId = DysonSphereSavedData.normalizeSphereId(StringArgumentType.getString(context, "sphereId"));
        final int value = IntegerArgumentType.getInteger(context, valueName);
        // An unknown id creates a new sphere instead of failing.
        final DysonSphere sphere = data.getOrCreate(sphereId);
        // Example: with 10 beams, add -15 gives -5, which is clamped to 0. Add 2147483647 gives
        // 2147483657, which is clamped to Integer.MAX_VALUE.
        final long requested = set ? value : (long) (beams ? sphere.beams() : sphere.solarPanels()) + value;
        // Computed as long so that adding a delta cannot overflow before clamping
        final int clamped = (int) Math.max(0, Math.min(Integer.MAX_VALUE, requested));
        if (beams) sphere.setBeams(clamped); else sphere.setSolarPanels(clamped);
        // Marks the saved data as changed so the edit is written when the world saves.
        data.setDirty();
        // Reads the count back from the sphere so the reply shows what the setter actually stored.
        final int result = beams ? sphere.beams() : sphere.solarPanels();
        // Passing true also broadcasts the change to other operators.
        context.getSource().sendSuccess(() -> Component.literal((beams ? "Beams" : "Solar panels") + " for Cube '" + sphereId + "' is now " + result), true);
        return 1;
    }
}
