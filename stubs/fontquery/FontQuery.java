package fontquery;

// Stand-in for a downloadable-font request.
public final class FontQuery {
}
