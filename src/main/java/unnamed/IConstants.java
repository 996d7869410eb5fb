package unnamed;

/** Default values of the four optional fields of a surf set (the first commit does not show them). */
public interface IConstants
{
	String statusSign="", allowSign="", javaIPs4Sign="", denySign="";
}
