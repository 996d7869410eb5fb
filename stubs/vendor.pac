// PAC script for a surf set (useScript, pacUrl): the vendor's .example hosts go to the stand-in
// stubs/VendorServer.java, started on port 8099 (change the port to the one you start it with); the rest DIRECT.
function FindProxyForURL(url, host) {
	if (dnsDomainIs(host, ".example")) return "PROXY 127.0.0.1:8099";
	return "DIRECT";
}
