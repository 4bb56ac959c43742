package common;

// Stand-in for a Play-services API feature; used only as a value and key part.
public final class Feature {
}
