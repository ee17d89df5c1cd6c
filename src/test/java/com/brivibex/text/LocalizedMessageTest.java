/*
 * Writes two messages into one buffer and reads them back in order, with the same 128 and 64 on
 * both sides; arguments return as strings, null as "null", each read message equals its written
 * one, and no bytes are left over.
 */
package com.brivibex.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class LocalizedMessageTest {
    @Test
    void argumentsTravelAsTheirStringFormInOrder() {
        LocalizedMessage first = LocalizedMessage.of("brivibex.house.error.claim_limit", 3, true, null);
        LocalizedMessage second = LocalizedMessage.empty();

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        first.write(buf, 128, 64);
        second.write(buf, 128, 64);

        LocalizedMessage readFirst = LocalizedMessage.read(buf, 128, 64);
        assertEquals(List.of("3", "true", "null"), readFirst.args());
        assertEquals(first, readFirst);
        assertEquals(second, LocalizedMessage.read(buf, 128, 64));
        assertEquals(0, buf.readableBytes());
    }
}
