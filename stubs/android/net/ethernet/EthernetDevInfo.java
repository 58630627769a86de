// Stand-in for the TV vendor OS's Ethernet device settings record; the code only names the type.
package android.net.ethernet;

public class EthernetDevInfo {
}
