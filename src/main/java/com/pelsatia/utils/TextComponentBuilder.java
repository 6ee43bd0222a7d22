/*
 * Builds BungeeCord chat components for command help lines, labelled values and pass/fail lines.
 * Each method styles a parent component, attaches a child with addExtra and returns the parent.
 * The child inherits any formatting and events it does not set itself, which is why the children
 * set bold explicitly.
 */
package com.pelsatia.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

public class TextComponentBuilder {

    public static TextComponent createClickableCommand(String command, String commandDescription, String hoverText, ClickEvent.Action clickAction) {
        TextComponent commandComponent = new TextComponent(command);
        commandComponent.setColor(ChatColor.YELLOW);
        commandComponent.setBold(false);
        // The click payload is the command text itself; clickAction decides what the client does
        // with it, such as RUN_COMMAND or SUGGEST_COMMAND.
        commandComponent.setClickEvent(new ClickEvent(clickAction, command));
        
        ComponentBuilder hoverBuilder = new ComponentBuilder(hoverText)
                .color(ChatColor.GRAY);
        // Unlike createHoverableInfo, the hover here is always attached; its text is gray.
        commandComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverBuilder.create())}));
        
        TextComponent description = new TextComponent(" - " + commandDescription);
        description.setColor(ChatColor.GRAY);
        description.setBold(false);
        // The description is a child of the command, so it inherits the command's click and hover
        // events.
        commandComponent.addExtra(description);
        
        return commandComponent;
    }

    public static TextComponent createHoverableInfo(String prefix, String value, String hoverText) {
        TextComponent prefixComponent = new TextComponent(prefix + " ");
        prefixComponent.setColor(ChatColor.GRAY);
        prefixComponent.setBold(false);
        
        TextComponent valueComponent = new TextComponent(value);
        valueComponent.setColor(ChatColor.WHITE);
        valueComponent.setBold(false);
        
        // The hover is attached only to the value, and is skipped when hoverText is null or empty.
        if (hoverText != null && !hoverText.isEmpty()) {
            ComponentBuilder hoverBuilder = new ComponentBuilder(hoverText)
                    .color(ChatColor.DARK_GRAY);
            valueComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverBuilder.create())}));
        }
        
        prefixComponent.addExtra(valueComponent);
        return prefixComponent;
    }

    /**
     * true gives a bold green check mark, false a bold red cross; the label takes the same colour.
     */
    public static TextComponent createStatusIndicator(boolean status, String label) {
        String symbol = status ? "✓" : "✗";
        net.md_5.bungee.api.ChatColor color = status ? ChatColor.GREEN : ChatColor.RED;
        
        TextComponent symbolComponent = new TextComponent(symbol + " ");
        symbolComponent.setColor(color);
        symbolComponent.setBold(true);
        
        TextComponent labelComponent = new TextComponent(label);
        labelComponent.setColor(status ? ChatColor.GREEN : ChatColor.RED);
        // Cancels the bold inherited from the symbol component, so only the mark is bold.
        labelComponent.setBold(false);
        
        symbolComponent.addExtra(labelComponent);
        return symbolComponent;
    }
}
