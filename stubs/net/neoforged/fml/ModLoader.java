// Stand-in for NeoForge FML's ModLoader: only what this project calls.
package net.neoforged.fml;

import java.lang.reflect.*;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.*;

public final class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final String VANILLA = "core.component.DataComponents world.entity.ai.attributes.Attributes world.level.block.Blocks world.item.Items"
            + " world.level.block.entity.BlockEntityType world.entity.EntityType world.inventory.MenuType world.item.CreativeModeTabs";
    private static final String EVENTS = "capabilities.RegisterCapabilitiesEvent network.event.RegisterPayloadHandlersEvent"
            + " common.world.chunk.RegisterTicketControllersEvent event.RegisterGameTestsEvent";
    private static final String CLIENT_EVENTS = "client.event.RegisterMenuScreensEvent client.event.EntityRenderersEvent$RegisterRenderers"
            + " client.event.ModelEvent$RegisterStandalone client.event.RegisterRenderPipelinesEvent client.event.RegisterSpecialModelRendererEvent";
    private static boolean loaded;

    public static List<ModContainer> getMods() { return Collections.unmodifiableList(MODS); }

    /**
     * FML loads mods in stages as the game starts up, but this stub does the scan, construction,
     * subscription and event posting in one call, and any later call returns at once, even with
     * another Dist.
     */
    public static void load(Dist dist) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        Map<String, String> mods = new LinkedHashMap<>();
        Map<String, String> subscribers = new LinkedHashMap<>();
        try {
            for (Path root : roots(loader)) scan(root, mods, subscribers, dist);
            for (String name : VANILLA.split(" ")) Class.forName("net.minecraft." + name, true, loader);
            for (Map.Entry<String, String> mod : mods.entrySet()) {
                ModContainer container = new ModContainer(mod.getKey(), BusBuilder.builder().build());
                MODS.add(container);
                Constructor<?> constructor = Class.forName(mod.getValue(), true, loader).getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                constructor.newInstance(Stream.of(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? container.getEventBus()
                        : type == ModContainer.class ? container : type == Dist.class ? dist : null).toArray());
            }
            for (Map.Entry<String, String> subscriber : subscribers.entrySet()) subscribe(Class.forName(subscriber.getKey(), true, loader), subscriber.getValue());
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) post(new RegisterEvent(registry));
            for (String name : EVENTS.split(" ")) post((Event) Class.forName("net.neoforged.neoforge." + name, true, loader).getConstructor().newInstance());
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
                post(new BuildCreativeModeTabContentsEvent(tab, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow()));
            }
            if (dist.isClient()) for (String name : CLIENT_EVENTS.split(" ")) post((Event) Class.forName("net.neoforged.neoforge." + name, true, loader).getConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod loading failed", e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static void post(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> type, String modId) {
        IEventBus modBus = MODS.stream().filter(m -> modId.isEmpty() || m.getModId().equals(modId)).findFirst().orElseThrow().getEventBus();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class eventType = method.getParameterTypes()[0];
            method.setAccessible(true);
            (IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS).addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static Set<Path> roots(ClassLoader loader) throws Exception {
        Set<Path> roots = new LinkedHashSet<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String text = url.toString();
            roots.add(text.startsWith("jar:") ? Path.of(URI.create(text.substring(4, text.indexOf("!/")))) : Path.of(url.toURI()).getParent().getParent());
        }
        if (roots.isEmpty()) for (URL url : Collections.list(loader.getResources(""))) if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
        return roots;
    }

    private static void scan(Path root, Map<String, String> mods, Map<String, String> subscribers, Dist dist) throws Exception {
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                String[] entry = {reader.getClassName().replace('/', '.'), "", " CLIENT DEDICATED_SERVER "};
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        boolean mod = descriptor.equals("Lnet/neoforged/fml/common/Mod;");
                        if (!mod && !descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String name, Object value) { entry[1] = (String) value; }
                            @Override
                            public AnnotationVisitor visitArray(String name) {
                                entry[2] = " ";
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override public void visitEnum(String name, String descriptor, String value) { entry[2] += value + " "; }
                                };
                            }

                            @Override
                            public void visitEnd() {
                                if (mod) mods.put(entry[1], entry[0]);
                                else if (entry[2].contains(" " + dist.name() + " ")) subscribers.put(entry[0], entry[1]);
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }
}
