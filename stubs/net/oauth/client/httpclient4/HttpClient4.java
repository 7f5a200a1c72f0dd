// Stand-in for net.oauth's Apache HttpClient 4 transport (the oauth-httpclient4 module is not
// served by Maven Central). OAuth requests go through oauth-consumer's own HttpURLConnection
// transport instead.
package net.oauth.client.httpclient4;

import net.oauth.client.URLConnectionClient;

public class HttpClient4 extends URLConnectionClient {
}
