// Stand-in for the Minecraft server's translation loader (Minecraft is a host and is not rebuilt
// here): the two members that Target_net_minecraft_class_2477 names.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_2477 {
    private static void method_51465(BiConsumer<String, String> consumer, String path) {
        try (InputStream stream = class_2477.class.getResourceAsStream(path)) {
            if (stream != null) {
                method_29425(stream, consumer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads a JSON object of translation keys and hands each key and its value to the consumer.
     */
    public static void method_29425(InputStream stream, BiConsumer<String, String> consumer) {
        JsonObject translations =
            JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : translations.entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue().getAsString());
        }
    }
}
