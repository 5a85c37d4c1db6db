package backend;

/**
 * Part of the backend stand-in: the endpoints of one group of jobs.
 */
final class Parties {
    private Parties() {
    }

    static void register(BackendStandIn backend) {
    }
}
