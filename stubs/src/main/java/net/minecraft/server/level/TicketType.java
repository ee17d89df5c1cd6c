// Stand-in for the host's TicketType: a kind of chunk-loading ticket, with how long a ticket lasts
// (0 = until removed) and its flags.
package net.minecraft.server.level;

public class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }
}
