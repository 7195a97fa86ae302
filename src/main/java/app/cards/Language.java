package app.cards;

/**
 * Language choices as lowercase codes: system at ordinal zero, then thirty language codes.
 */
public enum Language {
    system,
    bg,     // 1
    ca,
    cs,
    da,
    de,     // 5
    en,
    es,
    et,
    fil,
    fr,     // 10
    in,
    it,
    lt,
    lv,
    hr,
    hu,
    nl,
    nb,
    pl,
    pt,
    ro,
    sk,
    sl,
    sv,
    fi,
    vi,
    tr,
    ru,
    sr,
    uk;     // 30
}
