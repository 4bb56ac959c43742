package settings;

// Stand-in for the settings base class of the bundled library.
public class BaseSettings {
}
