package unnamed;

/** Default values of the four optional fields of a surf set: all empty. */
public interface IConstants
{
	String statusSign="", allowSign="", javaIPs4Sign="", denySign="";
}
