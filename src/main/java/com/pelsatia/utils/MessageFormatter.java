package com.pelsatia.utils;

import com.pelsatia.models.WorldEvent;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;

/**
 * Centralized message formatter using MiniMessage.
 * Stored messages support MiniMessage plus a small set of legacy convenience
 * placeholders/color codes used by older configs and localizations.
 */
public class MessageFormatter {

    /**
     * Non-strict parsing lets unclosed tags render instead of failing.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.builder()
            .strict(false)
            .build();

    private static final LegacyComponentSerializer LEGACY_SERIALIZER = 
            LegacyComponentSerializer.legacyAmpersand();
    
    /**
     * Matches any angle-bracket span, so literal text such as "a <b> c" is stripped too, not only
     * valid tags.
     */
    private static final Pattern MINI_MESSAGE_TAG_PATTERN = Pattern.compile("<[^>]+>");

    /**
     * Format a stored message string supporting both MiniMessage and legacy formatting.
     * MiniMessage syntax: <gold>Hello <red>World</red>!</gold>
     * Legacy syntax: &6Hello &cWorld&r!
     */
    public static String format(String text) {
        if (text == null || text.isEmpty()) return text;
        
        // Check if text contains MiniMessage tags
        try {
            // Only text recognised by the tag heuristic is parsed as MiniMessage; anything else
            // goes through '&' code translation alone.
            if (containsMiniMessageTags(text)) {
                // MiniMessage output is returned as section-sign legacy text, so only colours and
                // decorations survive; hover and click events are lost.
                Component component = MINI_MESSAGE.deserialize(text);
                // Convert back to legacy for Bukkit compatibility
                return LegacyComponentSerializer.legacySection().serialize(component);
            } else {
                // Try to handle legacy color codes
                return ChatColor.translateAlternateColorCodes('&', text);
            }
        } catch (Exception e) {
            // If MiniMessage parsing fails on a gradient tag, keep the tags and only
            // translate legacy color codes
            if (text.contains("<gradient")) {
                return ChatColor.translateAlternateColorCodes('&', text);
            }
            // If MiniMessage parsing fails for other reasons, try to strip tags and return plain text
            if (text.contains("<") && text.contains(">")) {
                // Reached only for text without "<gradient", since the gradient case returns
                // above. Tags are stripped and '&' codes are still translated.
                String stripped = stripMiniMessageTags(text);
                return ChatColor.translateAlternateColorCodes('&', stripped);
            }
            // Fallback to legacy.
            // Try to fix unclosed gradient tags as last resort
            if (text.contains("<gradient") && !text.contains("</gradient>")) {
                try {
                    // Try to close the gradient tag
                    String fixed = text + "</gradient>";
                    Component component = MINI_MESSAGE.deserialize(fixed);
                    return LegacyComponentSerializer.legacySection().serialize(component);
                } catch (Exception ignored) {
                    // Even this failed, fall back to legacy color codes
                }
            }
            return ChatColor.translateAlternateColorCodes('&', text);
        }
    }

    /**
     * Format a MiniMessage string to an Adventure Component.
     * Use this for modern APIs that support Components directly.
     */
    public static Component formatComponent(String text) {
        if (text == null || text.isEmpty()) return Component.empty();
        
        // Try MiniMessage first
        if (text.contains("<") && text.contains(">")) {
            // Any text with both angle brackets is tried as MiniMessage here, unlike format, which
            // uses the stricter tag heuristic.
            try {
                return MINI_MESSAGE.deserialize(text);
            } catch (Exception e) {
                // If gradient tags are unclosed, try to fix them
                if (text.contains("<gradient") && !text.contains("</gradient>")) {
                    try {
                        String fixed = text + "</gradient>";
                        return MINI_MESSAGE.deserialize(fixed);
                    } catch (Exception ignored) {
                        // Even fix didn't work, fall through to legacy
                    }
                }
            }
        }
        
        // Try legacy deserialization
        try {
            // '&' codes are parsed here; MiniMessage that failed to parse ends up here as literal
            // text.
            return LEGACY_SERIALIZER.deserialize(text);
        } catch (Exception e) {
            // Ultimate fallback - just return text as component without formatting
            return Component.text(text);
        }
    }

    /**
     * Strip all MiniMessage tags from a string, leaving only the plain/colored text.
     * Useful for logging, plain text displays, or legacy API compatibility.
     */
    public static String stripMiniMessageTags(String text) {
        if (text == null || text.isEmpty()) return text;
        return MINI_MESSAGE_TAG_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * Check if the text contains any MiniMessage tags.
     * Used to determine if the string should be parsed as MiniMessage vs legacy.
     */
    public static boolean containsMiniMessageTags(String text) {
        // Recognition is by fixed substrings, so custom or placeholder tags such as "<event>"
        // alone are not detected unless a closing tag or known tag is also present.
        if (text == null || !text.contains("<") || !text.contains(">")) {
            return false;
        }
        // Check for common MiniMessage tags: <#RRGGBB>, <color:#RRGGBB>, </tag>, <tag>
        if (text.matches(".*<#[0-9A-Fa-f]{6}>.*") || 
            text.contains("<color:#") || 
            text.contains("</")) {
            return true;
        }
        // Check for common MiniMessage color/style tags
        return  text.contains("<gold>") || text.contains("<yellow>") || text.contains("<red>") || text.contains("<green>")
            || text.contains("<blue>") || text.contains("<aqua>") || text.contains("<white>") || text.contains("<gray>")
            || text.contains("<black>") || text.contains("<purple>") || text.contains("<dark_") || text.contains("<light_")
            || text.contains("<bold>") || text.contains("<italic>") || text.contains("<underlined>") || text.contains("<strikethrough>")
            || text.contains("<obfuscated>") || text.contains("<reset>") || text.contains("<gradient") || text.contains("<rainbow") 
            || text.contains("<hover") || text.contains("<click") || text.contains("<newline>") || text.contains("<transition")
            || text.contains("<font") || text.contains("<insertion") || text.contains("<key") || text.contains("<translatable")
            || text.contains("<selector");
    }

    /**
     * Strip all formatting (both MiniMessage and legacy colors) from text.
     */
    public static String stripFormatting(String text) {
        if (text == null || text.isEmpty()) return text;
        try {
            Component component = formatComponent(text);
            String legacy = LegacyComponentSerializer.legacySection().serialize(component);
            // Strip legacy section color codes (§a, §6, etc.)
            return legacy.replaceAll("§[0-9a-fk-or]", "");
        } catch (Exception e) {
            // Fallback
            return ChatColor.stripColor(text);
        }
    }

    /**
     * Convert legacy color codes to MiniMessage format.
     */
    public static String legacyToMiniMessage(String text) {
        if (text == null || text.isEmpty()) return text;
        LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacyAmpersand();
        TextComponent component = legacySerializer.deserialize(text);
        return MINI_MESSAGE.serialize(component);
    }
    
    /**
     * Convert MiniMessage format to legacy color codes for backward compatibility.
     */
    public static String miniMessageToLegacy(String text) {
        if (text == null || text.isEmpty()) return text;
        try {
            Component component = MINI_MESSAGE.deserialize(text);
            return LegacyComponentSerializer.legacyAmpersand().serialize(component);
        } catch (Exception e) {
            // If parsing fails, return the original text
            return text;
        }
    }

    /**
     * Format display names where legacy section codes are expected.
     * Handles both MiniMessage and legacy formats.
     */
    public static String formatDisplayNameForLegacy(String text) {
        if (text == null || text.isEmpty()) return "";
        
        Component component = formatComponent(text);
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    /**
     * Format display names for plain-text placeholder values such as holograms.
     */
    public static String formatDisplayNamePlain(String text) {
        if (text == null || text.isEmpty()) return "";

        Component component = formatComponent(text);
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Renders an event template into a MiniMessage Component while keeping the
     * admin's own styling intact.
     *
     * Supported placeholders:
     * - %event% / {event} -> the formatted display name (tags preserved)
     * - %name% / {name} -> raw event name
     * - %type% / {type} -> raw event type id
     * - %duration% / {duration} -> configured duration (raw)
     * - %description% / {description} -> formatted description
     *
     * If the template contains no MiniMessage tags but does contain '&', it is
     * converted via legacyToMiniMessage first.
     */
    public static Component deserializeEventTemplate(String template, WorldEvent event) {
        return deserializeEventTemplate(template, event, Collections.emptyMap());
    }

    /**
     * Renders an event template with explicit extra replacement tokens.
     */
    public static Component deserializeEventTemplate(String template, WorldEvent event, Map<String, String> tokens) {
        if (template == null || template.isBlank() || event == null) {
            return Component.empty();
        }

        // The display name and description may use either MiniMessage or '&' codes; they are
        // inserted as parsed components, so their own styling is kept.
        Component eventComp = formatComponent(event.getDisplayName());
        String desc = event.getDescription();
        Component descComp = formatComponent(desc != null && !desc.isBlank() ? desc : "");

        // '&' codes are converted before the aliases are rewritten, so the conversion does not
        // escape the "<event>"-style tags the aliases become.
        String processed = template;
        if (!containsMiniMessageTags(processed) && processed.contains("&")) {
            processed = legacyToMiniMessage(processed);
        }
        processed = normalizeEventPlaceholders(processed);

        TagResolver.Builder resolver = TagResolver.builder()
                .resolver(Placeholder.component("event", eventComp))
                .resolver(Placeholder.component("description", descComp))
                .resolver(Placeholder.unparsed("name", event.getName()))
                .resolver(Placeholder.unparsed("type", event.getType().name()))
                .resolver(Placeholder.unparsed("duration", String.valueOf(event.getDuration())));
        if (tokens != null) {
            for (Map.Entry<String, String> token : tokens.entrySet()) {
                if (token.getKey() == null || token.getValue() == null) continue;
                // Extra tokens are substituted into the text before parsing, so any MiniMessage
                // tags in their values are parsed. The resolver entry covers only tokens written
                // as <key>.
                processed = processed
                    .replace("%" + token.getKey() + "%", token.getValue())
                    .replace("{" + token.getKey() + "}", token.getValue());
                resolver.resolver(Placeholder.unparsed(token.getKey(), token.getValue()));
            }
        }

        return MINI_MESSAGE.deserialize(processed, resolver.build());
    }

    /**
     * Renders a template containing MiniMessage tags.
     *
     * Keys in {@code componentPlaceholders} can be referenced as %key% or {key}
     * inside the template (for backwards-compatible legacy/custom syntax) and
     * inserted as named MiniMessage placeholders (for example %event%).
     * Keys in {@code stringPlaceholders} written as %key% or {key} are replaced
     * by their values directly.
     */
    public static Component deserializeTemplate(String template, Map<String, Component> componentPlaceholders, Map<String, String> stringPlaceholders) {
        if (template == null || template.isBlank()) {
            return Component.empty();
        }

        String processed = template;
        if (!containsMiniMessageTags(processed) && processed.contains("&")) {
            processed = legacyToMiniMessage(processed);
        }

        TagResolver.Builder resolver = TagResolver.builder();

        if (componentPlaceholders != null) {
            for (Map.Entry<String, Component> entry : componentPlaceholders.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // Component placeholders become <key> tags and are inserted without parsing their
                // text. Component keys are applied before string keys, so a key in both maps
                // resolves to the component.
                processed = processed
                        .replace("%" + entry.getKey() + "%", "<" + entry.getKey() + ">")
                        .replace("{" + entry.getKey() + "}", "<" + entry.getKey() + ">");
                resolver.resolver(Placeholder.component(entry.getKey(), entry.getValue()));
            }
        }
        if (stringPlaceholders != null) {
            for (Map.Entry<String, String> entry : stringPlaceholders.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // String values are pasted in as raw text before parsing, so tags inside them take
                // effect, unlike the unparsed resolver entry, which serves only <key> references.
                processed = processed
                        .replace("%" + entry.getKey() + "%", entry.getValue())
                        .replace("{" + entry.getKey() + "}", entry.getValue());
                resolver.resolver(Placeholder.unparsed(entry.getKey(), entry.getValue()));
            }
        }

        return MINI_MESSAGE.deserialize(processed, resolver.build());
    }

    /**
     * Converts supported {@code %token%} and {@code {token}} event aliases to
     * MiniMessage {@code <token>} placeholders.
     */
    public static String normalizeEventPlaceholders(String template) {
        // Plain text replacement runs over the whole template, so an alias inside any other text
        // is rewritten as well.
        return template
                .replace("%event%", "<event>").replace("{event}", "<event>")
                .replace("%description%", "<description>").replace("{description}", "<description>")
                .replace("%name%", "<name>").replace("{name}", "<name>")
                .replace("%type%", "<type>").replace("{type}", "<type>")
                .replace("%duration%", "<duration>").replace("{duration}", "<duration>");
    }
}
