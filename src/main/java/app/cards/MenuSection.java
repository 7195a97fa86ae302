package app.cards;

/**
 * Six menu section constants whose declaration order fixes their ordinals.
 */
public enum MenuSection {
    smMain,
    smControl,
    smCustomization,
    smLanguage,
    smConsent,
    smAbout
}
