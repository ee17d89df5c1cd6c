// Stand-in for the host's Resource: one data file found in a data pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final URL location;

    public Resource(URL location) {
        this.location = location;
    }

    public InputStream open() throws IOException {
        return location.openStream();
    }

    @Override
    public String toString() {
        return "Resource[" + location + "]";
    }
}
