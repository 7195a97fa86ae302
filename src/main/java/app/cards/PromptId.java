package app.cards;

/**
 * Twelve prompt identifiers, cont_game at ordinal zero through use_promo at eleven.
 */
public enum PromptId {
    cont_game,      // 0
    resize_help,
    prev_help,
    next_help,
    add_link,           // 4
    anim_0_help,
    anim_1_help,
    anim_2_help,
    getVideoUrl,        // 8
    rmv,
    add,
    use_promo           // 11
}
