/*
 * Edits event YAML as plain text lines, so layout and comments outside the changed lines are kept.
 * It finds the stone-fortune key and drops DEEPSLATE and COBBLED_DEEPSLATE list items inside that
 * section. It can also insert a default deepslate-fortune block after the section's last non-blank
 * line. findEventSection and lastBodyLineIndex both end a section at the next key line indented no
 * deeper than the event key. When nothing changes, the input string is returned as is.
 */
package com.pelsatia.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patches raw event YAML so {@code stone-fortune} no longer targets deepslate,
 * and optionally inserts a {@code deepslate-fortune} block after the stone-fortune event.
 */
public final class StoneFortuneConfigPatcher {

  /**
   * Group 1 is the indent and group 2 the key, and the line must end after the colon apart from an
   * optional comment. So "target-blocks:" matches but "type: X" does not; deeper nested keys match
   * yet never end a section because of their indent.
   */
  private static final Pattern EVENT_KEY =
      Pattern.compile("^(\\s*)([A-Za-z0-9_-]+):\\s*(#.*)?$");

  /**
   * Only bare list entries match, so a mapping item such as "- material: DEEPSLATE" under
   * custom-drops is kept.
   */
  private static final Pattern DEEPSLATE_LIST_ITEM =
      Pattern.compile("^\\s*-\\s*(DEEPSLATE|COBBLED_DEEPSLATE)\\s*(#.*)?$");

  /**
   * MULTILINE lets ^ and $ match at each line, so a deepslate-fortune or deepslate_fortune key at
   * any indent anywhere in the text counts as present.
   */
  private static final Pattern DEEPSLATE_FORTUNE_KEY =
      Pattern.compile("^\\s*deepslate[-_]fortune:\\s*(#.*)?$", Pattern.MULTILINE);

  private static final String PICKAXE = "\u26cf";

  private StoneFortuneConfigPatcher() {}

  public static boolean containsDeepslateFortuneEvent(String rawYml) {
    return rawYml != null && !rawYml.isEmpty() && DEEPSLATE_FORTUNE_KEY.matcher(rawYml).find();
  }

  /**
   * @param rawYml full YAML text
   * @param addDeepslateFortuneIfMissing when true, insert a default {@code deepslate-fortune} block
   *     if not already present
   * @return patched YAML, or the original string unchanged when no edits were needed
   */
  public static String patch(String rawYml, boolean addDeepslateFortuneIfMissing) {
    if (rawYml == null || rawYml.isEmpty()) {
      return rawYml;
    }
    // The limit -1 keeps trailing empty strings, so a final newline survives the join, and joining
    // with the detected separator keeps CRLF files as CRLF.
    String eol = rawYml.contains("\r\n") ? "\r\n" : "\n";
    List<String> lines = new ArrayList<>(List.of(rawYml.split("\\R", -1)));
    EventSection stone = findEventSection(lines, "stone-fortune");
    if (stone == null) {
      return rawYml;
    }

    boolean changed = false;
    List<String> out = new ArrayList<>(lines.size() + 32);
    for (int i = 0; i < lines.size(); i++) {
      if (i > stone.keyLine
          && i < stone.nextSiblingLine
          && DEEPSLATE_LIST_ITEM.matcher(lines.get(i)).matches()) {
        changed = true;
        continue;
      }
      out.add(lines.get(i));
    }

    if (addDeepslateFortuneIfMissing && !containsDeepslateFortuneEvent(rawYml)) {
      // Removals happen only after stone.keyLine, so that index still points at the same key
      // inside out.
      int anchor = lastBodyLineIndex(out, stone.keyLine);
      // Reusing the stone-fortune indent makes the new block a sibling event rather than a child.
      String baseIndent = indentOf(lines.get(stone.keyLine));
      List<String> block = deepslateFortuneEventLines(baseIndent);
      int insertAt = anchor + 1;
      if (insertAt > out.size()) {
        insertAt = out.size();
      }
      // At end of file the block is framed by one blank line before it and one after; in the
      // middle, blank separators are added only where the neighbouring line is not already blank.
      if (insertAt == out.size()) {
        if (out.isEmpty() || !out.get(out.size() - 1).isBlank()) {
          out.add("");
        }
        out.addAll(block);
        out.add("");
      } else {
        if (insertAt < out.size() && !out.get(insertAt).isBlank()) {
          out.add(insertAt, "");
          insertAt++;
        }
        out.addAll(insertAt, block);
        int after = insertAt + block.size();
        if (after >= out.size() || !out.get(after).isBlank()) {
          out.add(after, "");
        }
      }
      changed = true;
    }

    if (!changed) {
      return rawYml;
    }
    return String.join(eol, out);
  }

  static List<String> deepslateFortuneEventLines(String eventKeyIndent) {
    String fieldIndent = eventKeyIndent + "  ";
    String listIndent = eventKeyIndent + "    ";
    String listFieldIndent = eventKeyIndent + "      ";
    return List.of(
        eventKeyIndent + "deepslate-fortune:",
        fieldIndent + "enabled: true",
        fieldIndent + "type: MODIFY_BLOCK_DROPS",
        fieldIndent + "duration: 600",
        fieldIndent
            + "announcement: \"<gradient:#4A4A4A:#8B8B8B>"
            + PICKAXE
            + " Deepslate Fortune</gradient> <gray>- Deepslate drops bonus items!\"",
        fieldIndent + "display-name: \"Deepslate Fortune\"",
        fieldIndent + "symbol: \"" + PICKAXE + "\"",
        fieldIndent + "weight: 25",
        fieldIndent + "bossbar-color: WHITE",
        fieldIndent + "start-sound: BLOCK_DEEPSLATE_BREAK",
        fieldIndent + "target-blocks:",
        listIndent + "- DEEPSLATE",
        listIndent + "- COBBLED_DEEPSLATE",
        fieldIndent + "custom-drops:",
        listIndent + "- material: COBBLED_DEEPSLATE",
        listFieldIndent + "amount: 1",
        listFieldIndent + "chance: 1.0",
        listIndent + "- material: DIAMOND",
        listFieldIndent + "amount: 1",
        listFieldIndent + "chance: 0.08",
        listIndent + "- material: EMERALD",
        listFieldIndent + "amount: 1",
        listFieldIndent + "chance: 0.04",
        listIndent + "- material: GOLD_INGOT",
        listFieldIndent + "amount: 1",
        listFieldIndent + "chance: 0.06");
  }

  /**
   * Names compare case-insensitively with "_" treated as "-", so STONE_FORTUNE matches
   * stone-fortune. The section ends at the next key with equal or less indent, or at end of file.
   */
  private static EventSection findEventSection(List<String> lines, String target) {
    // The first matching key wins; a section running to the end of the file gets nextSiblingLine
    // equal to the line count.
    String targetNorm = normalizeEventId(target);
    for (int i = 0; i < lines.size(); i++) {
      Matcher m = EVENT_KEY.matcher(lines.get(i));
      if (!m.matches() || !targetNorm.equals(normalizeEventId(m.group(2)))) {
        continue;
      }
      int indentLen = m.group(1).length();
      int next = lines.size();
      for (int j = i + 1; j < lines.size(); j++) {
        Matcher sibling = EVENT_KEY.matcher(lines.get(j));
        if (sibling.matches() && sibling.group(1).length() <= indentLen) {
          next = j;
          break;
        }
      }
      return new EventSection(i, next);
    }
    return null;
  }

  /**
   * Blank lines are skipped without updating last, so the insertion point sits before any blank
   * lines that separate this event from the next one.
   */
  private static int lastBodyLineIndex(List<String> lines, int keyLine) {
    Matcher m = EVENT_KEY.matcher(lines.get(keyLine));
    if (!m.matches()) {
      return keyLine;
    }
    int indentLen = m.group(1).length();
    int last = keyLine;
    for (int i = keyLine + 1; i < lines.size(); i++) {
      String line = lines.get(i);
      if (line.isBlank()) {
        continue;
      }
      Matcher sibling = EVENT_KEY.matcher(line);
      if (sibling.matches() && sibling.group(1).length() <= indentLen) {
        return last;
      }
      last = i;
    }
    return last;
  }

  private static String indentOf(String eventKeyLine) {
    Matcher m = EVENT_KEY.matcher(eventKeyLine);
    // Falls back to a two-space indent when the line is not a plain key line.
    return m.matches() ? m.group(1) : "  ";
  }

  private static String normalizeEventId(String name) {
    return name.toLowerCase(Locale.ROOT).replace('_', '-');
  }

  private record EventSection(int keyLine, int nextSiblingLine) {}
}
