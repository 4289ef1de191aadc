package net.sf.norlarex.jom.snapshot.meta;

import java.util.List;

/**
 * Paths of the source properties that a destination property is mapped from.
 */
public class MappingMetadata {

    private final List<String> paths;

    public MappingMetadata(List<String> paths) {
        this.paths = paths;
    }

    public List<String> getPaths() {
        return paths;
    }
}
