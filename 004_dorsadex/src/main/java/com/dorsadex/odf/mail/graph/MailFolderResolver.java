/*
 * Walks a folder path through GraphFolders, one lookup per name, and returns the folder or empty.
 * The result is empty as soon as a name is not found and may not be created.
 */
package com.dorsadex.odf.mail.graph;

import com.dorsadex.odf.mail.EmailFolder;
import com.microsoft.graph.models.MailFolder;

import java.util.List;
import java.util.Optional;

/**
 * Finds the Graph folder of a folder path: the first name is a top-level folder, each further name
 * a child of the folder before it. Missing children are created when asked; a missing top-level
 * folder is never created.
 */
public class MailFolderResolver {

    private final GraphFolders graphFolders;

    public MailFolderResolver(GraphFolders graphFolders) {
        this.graphFolders = graphFolders;
    }

    public Optional<MailFolder> resolve(EmailFolder folder, boolean createIfAbsent) {
        final List<String> path = folder.getPath();
        // The path must hold at least one name, since path.get(0) throws on an empty one. This
        // first lookup never creates a folder.
        Optional<MailFolder> current = graphFolders.getFolder(path.get(0));
        for (String name : path.subList(1, path.size())) {
            // Once a name is missing, the rest of the path is skipped and the empty result is
            // returned.
            if (!current.isPresent()) {
                break;
            }
            final String parentId = current.get().id;
            current = graphFolders.getChild(parentId, name);
            if (!current.isPresent() && createIfAbsent) {
                // The created child becomes the parent of the next name. In Inbox/Processed/Done,
                // a missing Processed under Inbox is created before Done is looked up.
                current = Optional.of(graphFolders.createChild(parentId, name));
            }
        }
        return current;
    }
}
