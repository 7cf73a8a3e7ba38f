// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): reads the seed data in stubs/server/data.
package com.android.pwel.pwel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Seed files are NAME.json in the data folder. They are read leniently, so a file may
 * start with // comment lines. The folder is the system property pwel.server.data if set,
 * else stubs/server/data under the working directory (the project root under Maven)
 * or under the nearest parent that has it.
 */
public final class Data {
    public static final String DIR_PROPERTY = "pwel.server.data";

    private Data() {
    }

    /** The data folder, or null when none is found. */
    public static Path dir() {
        String p = System.getProperty(DIR_PROPERTY);
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (Path d = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) return candidate;
        }
        return null;
    }

    /** The file NAME.json, or null when there is no such file. */
    public static Path file(String name) {
        Path d = dir();
        Path f = d == null ? null : d.resolve(name + ".json");
        return f != null && Files.isRegularFile(f) ? f : null;
    }

    /** NAME.json as a JSON tree, or null when absent. */
    public static JsonElement json(String name) {
        Path f = file(name);
        if (f == null) return null;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** NAME.json read as the given type, or null when absent. */
    public static <T> T load(String name, Type type) {
        JsonElement e = json(name);
        return e == null ? null : StubServer.GSON.fromJson(e, type);
    }

    /** NAME.json, a JSON array, read as a list; empty when absent. */
    public static <T> List<T> list(String name, Class<T> type) {
        List<T> l = load(name, TypeToken.getParameterized(List.class, type).getType());
        return l == null ? new ArrayList<>() : l;
    }
}
