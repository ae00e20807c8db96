// Stand-in for the UI library's SearchView; only its query listener c is used (ColorSearchView
// takes it).
package color.support.v7.widget;

public final class SearchView {
    private SearchView() {
    }

    public interface c {
        /** The query was submitted. */
        boolean a(String query);

        /** The query text changed. */
        boolean b(String newText);
    }
}
