// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

/** Shows the pages of a book, one at a time. */
public class BookViewScreen extends Screen {
    private final BookAccess bookAccess;
    private int currentPage;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.empty());
        this.bookAccess = bookAccess;
    }

    /** The pages of a book. */
    public record BookAccess(List<Component> pages) {
        /** The pages of a written book in the stack, or null when it holds none. */
        public static BookAccess fromItem(ItemStack stack) {
            WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (written == null) return null;
            List<Component> pages = new java.util.ArrayList<>();
            for (var page : written.pages()) pages.add(page.raw());
            return new BookAccess(pages);
        }
    }
}
