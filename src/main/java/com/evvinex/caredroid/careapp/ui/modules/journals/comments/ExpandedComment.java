package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;

/**
 * Simple bean class used to regroup a {@link Comment} with it's associated author's {@link Contact}
 */
public class ExpandedComment {

    /**
     * Associated comment
     */
    public final Comment mComment;

    /**
     * Associated author
     */
    public final Contact mAuthor;

    /**
     * Reports a bug when no author is given, but still keeps the comment.
     * @param comment Associated comment
     * @param author Associated author
     */
    public ExpandedComment(Comment comment, Contact author) {
        // A missing author is reported but not thrown, so the comment still shows; callers must
        // handle a null mAuthor.
        if (author == null) {
            CareDroidBugReport.report(new IllegalStateException("No contact provided for author id: " + comment.getAuthorId()));
        }
        mComment = comment;
        mAuthor = author;
    }
}
