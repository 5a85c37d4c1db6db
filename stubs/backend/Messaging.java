package backend;

/**
 * Part of the backend stand-in: the endpoints of one group of jobs.
 */
final class Messaging {
    private Messaging() {
    }

    static void register(BackendStandIn backend) {
    }
}
