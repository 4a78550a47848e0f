package peltefen.magicphotolab.editor;

/**
 * The editing session that StartActivity opens for the picture the user picks.
 */
public class EditorSession {
}
