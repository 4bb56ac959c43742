/*
 * Settings type with no members of its own, so all behaviour comes from BaseSettings.
 */
package app.api;

import settings.BaseSettings;

public final class AppSettings extends BaseSettings {
}
