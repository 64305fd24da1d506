/*
 * Stand-in for the cloud (sign-in, site sync, site resources), an outside service, written for
 * this project's tests and runs.
 */
package com.dortedex.stubs.cloud;

/**
 * Runs the cloud stand-in until the process is killed.
 * <pre>
 * --port N               port on 127.0.0.1 (default 443, the port the app's https URLs mean)
 * --site NAME            a site on the account (repeatable); cameras follow it:
 * --camera SERIAL:SOURCE:NAME:ADDRESS:PORT   a video source of the last --site
 * --token USER           grants USER an access token now and prints it (token and secret)
 * --quiet                does not print the requests
 * </pre>
 * The certificate is in target/cloud-standin (see CloudCertificate); hosts: build/cloud-hosts.
 */
public final class CloudStandInMain {
    private CloudStandInMain() {
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        boolean quiet = false;
        CloudStandIn cloud = new CloudStandIn();
        CloudSites.Site site = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value(args, ++i)); break;
                case "--quiet": quiet = true; break;
                case "--site": site = cloud.sites().add(value(args, ++i)); break;
                case "--camera": {
                    String[] parts = value(args, ++i).split(":", 5);
                    if (site == null || parts.length < 5) {
                        throw new IllegalArgumentException("--camera SERIAL:SOURCE:NAME:ADDRESS:PORT after a --site");
                    }
                    site.cameras.add(new CloudSites.Camera(parts[0], Integer.parseInt(parts[1]), parts[2], parts[3],
                            Integer.parseInt(parts[4])));
                    break;
                }
                case "--token": {
                    String[] token = cloud.grantAccessToken(value(args, ++i));
                    System.out.println("Access token " + token[0] + " secret " + token[1]);
                    break;
                }
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        cloud.quiet(quiet).start(port);
        System.out.println("Cloud stand-in on https://127.0.0.1:" + cloud.getPort() + " (trust store "
                + CloudCertificate.trustStore().getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) {
            throw new IllegalArgumentException("Missing value for " + args[i - 1]);
        }
        return args[i];
    }
}
