// Stand-in for Minecraft's HolderSet: only what this project calls.
package net.minecraft.core;

import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    int size();

    boolean contains(Holder<T> holder);

    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        @Override public int size() { return contents.size(); }
        @Override public boolean contains(Holder<T> holder) { return contents.stream().anyMatch(h -> h.value() == holder.value()); }
    }
}
