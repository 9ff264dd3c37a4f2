package net.minecraft.resources;

// Stands in for the game's Identifier: a namespaced id such as minecraft:stone.
public record Identifier(String namespace, String path) {

    // namespace:path, or a bare path in minecraft; null when either part has other characters.
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            return null;
        }
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
