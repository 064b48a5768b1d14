/*
 * Pairs a profile tag with its raw encoded bytes, as built by InputCDRStream.read_ior.
 */
package pku.as.communication.iiop.iop;

public final class TaggedProfile {
    /**
     * Attributes
     */
    public int tag;

    public byte[] profile_data;

    public TaggedProfile() {
    }

    public TaggedProfile(int tag, byte[] profile_data) {
        this.tag = tag;
        this.profile_data = profile_data;
    }
}
