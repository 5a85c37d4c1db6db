package backend;

/**
 * Part of the backend stand-in: the endpoints of one group of jobs.
 */
final class Calls {
    private Calls() {
    }

    static void register(BackendStandIn backend) {
    }
}
