/* Stand-in of the host program: placeholder until the start example is written. */
package kd.bos.host;

public class HostStart {
    public static void main(String[] args) {
    }
}
