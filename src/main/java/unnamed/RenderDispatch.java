/*
 * Bundles several unrelated three-argument callbacks into one class. `render` switches on the mode
 * byte and casts `first`, `second` and the three arguments to whatever that mode expects. Modes 0
 * to 4 emit UI content through the composer (an about card, a trigger settings section, a search
 * placeholder, a status list and a now-playing card) and return `Unit.INSTANCE`. Mode 5
 * computes a pager snap target and returns it as a boxed Float, and mode 6 returns a
 * `ModifierChain` driven by a remembered animator. Any other mode applies a typeface span to a
 * `Spannable`. Callers must pair each mode with matching `first` and `second` values, because a
 * mismatch fails with ClassCastException at the casts.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;

import java.util.List;
import java.util.Objects;

/**
 * Three-argument callback whose behaviour is selected by {@code mode}; {@code first} and
 * {@code second} carry the values captured for that mode.
 */
public final class RenderDispatch implements Renderable {
   /**
    * Selects the branch in `render`. Values 0 to 6 each have their own case, and every other value
    * falls into the typeface-span default branch.
    */
   public final byte mode;
   /**
    * `first` and `second` are cast without checks in `render`, so their runtime types must match
    * what the chosen mode expects.
    */
   public final Object first;
   public final Object second;

   /**
    * The arguments come in the order (`first`, `second`, `mode`), unlike the field order. Swapping
    * `first` and `second` still compiles but fails at the casts inside `render`.
    */
   public RenderDispatch(Object first, Object second, byte mode) {
      this.mode = mode;
      this.first = first;
      this.second = second;
   }

   /**
    * The three arguments mean different things per mode. Modes 0, 1, 3 and 4 take a receiver
    * scope, the composer and a changed-bits Integer. Mode 2 takes a content function instead of
    * the scope. Mode 5 takes three Floats. Mode 6 takes a base modifier, the composer and an
    * Integer that is only null-checked. The default takes a `SpanAttrs` plus a start and end
    * index.
    */
   @Override
   public final Object render(Object arg1, Object arg2, Object arg3) {
      byte mode = this.mode;
      // These shared singletons are read once up front. `empty` is compared against
      // `rememberedValue` results to detect a slot that has not been filled yet, and `done` is
      // what every UI mode returns.
      NodeFactory nodeFactory = UiNodes.CONSTRUCTOR;
      ModifierCompanion modifier = ModifierCompanion.INSTANCE;
      EmptyMarker empty = SlotValues.EMPTY;
      Unit done = Unit.INSTANCE;
      Object second = this.second;
      Object first = this.first;
      switch (mode) {
         case 0:
            {
               // About card: icon, title, version/licence chips, description and quote
               AppColors colors = (AppColors) first;
               String versionName = (String) second;
               ComposableReceiver scope = (ComposableReceiver) arg1;
               UiComposer composer = (UiComposer) arg2;
               int changed = (Integer) arg3;
               // `requireNonNull` throws NullPointerException if the scope is null. Nothing else in this
               // mode reads the scope.
               Objects.requireNonNull(scope);
               // Content is emitted only when `shouldRun` agrees. It receives bit 1 of `changed`
               // and whether bits 0x11 differ from 16: `changed` = 16 passes false, while 17 or 0
               // pass true. Otherwise the whole group is skipped with `skipToGroupEnd`.
               if (composer.shouldRun(changed & 1, (changed & 0x11) != 16)) {
                  VerticalAlignment centerVertically = LayoutKeys.CENTER_VERTICALLY;
                  RowArrangement rowStart = ModifierFactory.ROW_START;
                  // The header row lays out the icon box, a 14-unit spacer and the title column
                  // side by side, centred vertically. It is closed by the third of the three
                  // consecutive `endGroup(true)` calls after the chips.
                  LayoutPolicy headerPolicy = LayoutFactory.rowPolicy(rowStart, centerVertically, composer, 48);
                  int headerHash = Long.hashCode(composer.keyHash);
                  LocalValues headerLocals = composer.currentLocals();
                  ModifierChain headerModifier = ComposeHelpers.materialize(composer, modifier);
                  Objects.requireNonNull(DebugHooks.INSTANCE);
                  // Every node follows the same order. First `startNode`, then `createNode` when
                  // inserting or `useNode` when reusing, then the policy, locals, key hash and
                  // modifier are set. Each `startNode` in this mode is matched by exactly one
                  // `endGroup(true)`, six in all.
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeKey setPolicy = LayoutKeys.SET_POLICY;
                  ComposeValues.set(setPolicy, composer, headerPolicy);
                  ComposeKey setLocals = LayoutKeys.SET_LOCALS;
                  ComposeValues.set(setLocals, composer, headerLocals);
                  Integer headerHashValue = headerHash;
                  ComposeKey setKeyHash = LayoutKeys.SET_KEY_HASH;
                  ComposeValues.set(setKeyHash, composer, headerHashValue);
                  ComposeValues.initNode(composer);
                  ComposeKey setModifier = LayoutKeys.SET_MODIFIER;
                  ComposeValues.set(setModifier, composer, headerModifier);
                  // The icon is a 52-unit square clipped to 16-radius corners and filled with a
                  // two-stop gradient: `accentAlt` is the first stop and `accent` the second.
                  ModifierChain iconShape = UiParts.clip(ModifierFactory.size(modifier, 52.0F), CornerShapes.rounded(16.0F));
                  Color[] gradientColors = new Color[2];
                  long startColor = colors.accentAlt;
                  gradientColors[0] = new Color(startColor);
                  long endColor = colors.accent;
                  gradientColors[1] = new Color(endColor);
                  List gradientList = ComposeCollections.listOf(gradientColors);
                  ModifierChain iconModifier = ComposeCollections.brushBackground(iconShape,
                        new GradientBrush(gradientList, 0L, 9187343241974906880L));
                  BoxAlignment topStart = LayoutKeys.TOP_START;
                  // The icon box uses a top-start box policy. Its inner tile is its only child,
                  // and `endGroup(true)` closes it right after the tile.
                  BoxLayout iconPolicy = BoxParts.boxPolicy(topStart, false);
                  int iconHash = Long.hashCode(composer.keyHash);
                  LocalValues iconLocals = composer.currentLocals();
                  ModifierChain iconMaterialized = ComposeHelpers.materialize(composer, iconModifier);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(setPolicy, composer, iconPolicy);
                  ComposeValues.set(setLocals, composer, iconLocals);
                  SharedHelpers.updateKeyHash(iconHash, composer, setKeyHash, composer);
                  ComposeValues.set(setModifier, composer, iconMaterialized);
                  // The inner tile fills the icon box inset by 6 units on each side, is clipped to
                  // 12-radius corners and is filled with a fixed palette colour using the
                  // rectangle shape.
                  ModifierChain innerShape = UiParts.clip(UiParts.padding(ModifierFactory.FILL_SIZE, 6.0F), CornerShapes.rounded(12.0F));
                  long innerColor = ColorPalette.color(587202559);
                  ShapeSpec rectangle = ColorPalette.RECTANGLE;
                  BoxParts.box(ComposeCollections.colorBackground(innerShape, innerColor, rectangle), composer, 0);
                  composer.endGroup(true);
                  Spacer.place(composer, ModifierFactory.width(modifier, 14.0F));
                  AlignmentBias columnTop = ModifierFactory.COLUMN_TOP;
                  HorizontalGap columnStart = LayoutKeys.START;
                  // The title column stacks the name text, a 3-unit spacer and the chip row. It
                  // closes at the second of the three consecutive `endGroup(true)` calls.
                  ColumnPolicy titlePolicy = RowLayout.columnPolicy(columnTop, columnStart, composer, 0);
                  int titleHash = Long.hashCode(composer.keyHash);
                  LocalValues titleLocals = composer.currentLocals();
                  ModifierChain titleModifier = ComposeHelpers.materialize(composer, modifier);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(setPolicy, composer, titlePolicy);
                  ComposeValues.set(setLocals, composer, titleLocals);
                  SharedHelpers.updateKeyHash(titleHash, composer, setKeyHash, composer);
                  ComposeValues.set(setModifier, composer, titleModifier);
                  SafeUtilsKt.text("RGBBeat", null, colors.textPrimary, ComposeValues.sp(19), TextWeight.BOLD,
                        ComposeValues.spFraction(1.5), null, 0L, 0, false, 0, 0, null, composer, 102260742, 0, 261802);
                  Spacer.place(composer, ModifierFactory.height(modifier, 3.0F));
                  // The chip row holds two info chips with a 6-unit spacer between them, aligned
                  // to the top.
                  LayoutPolicy chipPolicy = LayoutFactory.rowPolicy(rowStart, LayoutKeys.TOP, composer, 0);
                  int chipHash = Long.hashCode(composer.keyHash);
                  LocalValues chipLocals = composer.currentLocals();
                  ModifierChain chipModifier = ComposeHelpers.materialize(composer, modifier);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(setPolicy, composer, chipPolicy);
                  ComposeValues.set(setLocals, composer, chipLocals);
                  SharedHelpers.updateKeyHash(chipHash, composer, setKeyHash, composer);
                  ComposeValues.set(setModifier, composer, chipModifier);
                  // The version chip shows `versionName` prefixed with "v", so "1.2" displays as
                  // "v1.2". The second chip uses the accent colour where the first uses
                  // `textMuted`.
                  UiParts.infoChip("\u7248\u672c", "v".concat(versionName), colors.textMuted, null, composer, 6);
                  Spacer.place(composer, ModifierFactory.width(modifier, 6.0F));
                  UiParts.infoChip("\u534f\u8bae", "AGPL-3.0", colors.accent, null, composer, 54);
                  // The closing order runs innermost first: chip row, then title column, then
                  // header row. Reordering these would attach later content to the wrong parent.
                  composer.endGroup(true);
                  composer.endGroup(true);
                  composer.endGroup(true);
                  // The description text and quote box sit below the header row at the outer
                  // level, separated by 16- and 14-unit spacers. The description uses the primary
                  // colour at alpha factor 0.85.
                  Spacer.place(composer, ModifierFactory.height(modifier, 16.0F));
                  SafeUtilsKt.text("RGBBeat \u662f\u4e00\u6b3e\u57fa\u4e8e LSPosed \u7684\u4e58\u8f66\u6655\u8f66\u7f13\u89e3\u4e0e\u97f3\u4e50\u5f8b\u52a8\u589e\u5f3a\u6a21\u5757\u3002\u5b83\u81ea\u52a8\u5224\u65ad\u4f60\u662f\u5426\u5728\u8f66\u4e0a\u2014\u2014\u6253\u5f00\u6253\u8f66/\u5bfc\u822a\u5e94\u7528\uff0c\u6216\u4f20\u611f\u5668\u68c0\u6d4b\u5230\u6301\u7eed\u8fd0\u52a8\u65f6\uff0c\u70b9\u4eae\u5c4f\u5e55\u8fb9\u7f18\u7684\u67d4\u5149\uff0c\u5e76\u7ed9\u51fa\u63d0\u793a\uff1b\u542c\u6b4c\u65f6\u53e0\u52a0\u8282\u62cd\u5149\u6548\u3001\u7cbe\u51c6\u9707\u52a8\u4e0e\u9ad8\u6f6e\u793c\u7269\u7279\u6548\uff0c\u8ba9\u8033\u6735\u542c\u5230\u7684\u5185\u5bb9\uff0c\u5728\u89c6\u89c9\u4e0e\u89e6\u89c9\u4e0a\u4e5f\u70b8\u88c2\u4e00\u6b21\u3002",
                        null, Color.copyWithAlpha(0.85F, colors.textPrimary), ComposeValues.spFraction(12.5), null, 0L, null,
                        ComposeValues.sp(19), 0, false, 0, 0, null, composer, 24576, 48, 260074);
                  Spacer.place(composer, ModifierFactory.height(modifier, 14.0F));
                  // The quote box modifier spans the full width, is clipped to 14-radius corners,
                  // filled with a fixed palette colour and padded by 14 units.
                  ModifierChain quoteModifier = UiParts.padding(ComposeCollections.colorBackground(
                        UiParts.clip(ModifierFactory.FILL_WIDTH, CornerShapes.rounded(14.0F)), ColorPalette.color(318767103), rectangle), 14.0F);
                  BoxLayout quotePolicy = BoxParts.boxPolicy(topStart, false);
                  int quoteHash = Long.hashCode(composer.keyHash);
                  LocalValues quoteLocals = composer.currentLocals();
                  ModifierChain quoteMaterialized = ComposeHelpers.materialize(composer, quoteModifier);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(setPolicy, composer, quotePolicy);
                  ComposeValues.set(setLocals, composer, quoteLocals);
                  SharedHelpers.updateKeyHash(quoteHash, composer, setKeyHash, composer);
                  ComposeValues.set(setModifier, composer, quoteMaterialized);
                  // The column inside the quote box stacks the quote text, a 6-unit spacer and the
                  // attribution line. The two `endGroup(true)` calls that follow close the column
                  // first and then the box.
                  ColumnPolicy quoteColumnPolicy = RowLayout.columnPolicy(columnTop, columnStart, composer, 0);
                  int quoteColumnHash = Long.hashCode(composer.keyHash);
                  LocalValues quoteColumnLocals = composer.currentLocals();
                  ModifierChain quoteColumnModifier = ComposeHelpers.materialize(composer, modifier);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(setPolicy, composer, quoteColumnPolicy);
                  ComposeValues.set(setLocals, composer, quoteColumnLocals);
                  SharedHelpers.updateKeyHash(quoteColumnHash, composer, setKeyHash, composer);
                  ComposeValues.set(setModifier, composer, quoteColumnModifier);
                  SafeUtilsKt.text("\u300c\u6211\u5e0c\u671b\u6211\u4eec\u80fd\u591f\u6539\u53d8\u4e00\u4e0b\u8fd9\u4e2a\u4e16\u754c\uff0c\u54ea\u6015\u53ea\u6709\u4e00\u70b9\u70b9\uff0c\u8bf8\u541b\u5171\u52c9\u300d",
                        null, colors.textMuted, ComposeValues.spFraction(12.5), null, 0L, null, ComposeValues.sp(19), 0, false, 0, 0,
                        null, composer, 24582, 48, 260074);
                  Spacer.place(composer, ModifierFactory.height(modifier, 6.0F));
                  SafeUtilsKt.text("\u4f5c\u8005\uff1a@sample_author", null, colors.textSecondary, ComposeValues.spFraction(11.5), null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 24582, 0, 262122);
                  composer.endGroup(true);
                  composer.endGroup(true);
               } else {
                  composer.skipToGroupEnd();
               }
               return done;
            }
         case 1:
            {
               // Trigger settings section
               SettingsStore settings = (SettingsStore) first;
               StateSetter save = (StateSetter) second;
               ComposableReceiver scope = (ComposableReceiver) arg1;
               UiComposer composer = (UiComposer) arg2;
               int changed = (Integer) arg3;
               Objects.requireNonNull(scope);
               if (composer.shouldRun(changed & 1, (changed & 0x11) != 16)) {
                  // In the first setting row, the trailing control is a `TriggerToggle` of kind 4
                  // wrapped as a composable lambda. The last row in this section uses kind 5 the
                  // same way.
                  UiParts.settingRow("\u624b\u52a8\u9009\u62e9\u5e94\u7528\u89e6\u53d1",
                        "\u9664\u5185\u7f6e\u6253\u8f66/\u5bfc\u822a\u5916\uff0c\u989d\u5916\u52fe\u9009\u7684\u5e94\u7528\u5728\u524d\u53f0\u4e5f\u53ef\u89e6\u53d1",
                        null, ComposeCollections.composableLambda(230680322, new TriggerToggle(settings, (byte) 4), composer), composer, 3126, 4);
                  // The button row spans the full width with 6 units of padding on one axis. Both
                  // buttons and a 10-unit spacer go inside it before `endGroup(true)` closes it.
                  ModifierChain rowPadding = UiParts.paddingAxes(0.0F, 6.0F, 1, ModifierFactory.FILL_WIDTH);
                  LayoutPolicy rowPolicy = LayoutFactory.rowPolicy(ModifierFactory.ROW_START, LayoutKeys.TOP, composer, 0);
                  int keyHash = Long.hashCode(composer.keyHash);
                  LocalValues locals = composer.currentLocals();
                  ModifierChain rowModifier = ComposeHelpers.materialize(composer, rowPadding);
                  Objects.requireNonNull(DebugHooks.INSTANCE);
                  composer.startNode();
                  if (composer.inserting) {
                     composer.createNode(nodeFactory);
                  } else {
                     composer.useNode();
                  }
                  ComposeValues.set(LayoutKeys.SET_POLICY, composer, rowPolicy);
                  ComposeValues.set(LayoutKeys.SET_LOCALS, composer, locals);
                  Integer keyHashValue = keyHash;
                  ComposeValues.set(LayoutKeys.SET_KEY_HASH, composer, keyHashValue);
                  ComposeValues.initNode(composer);
                  ComposeValues.set(LayoutKeys.SET_MODIFIER, composer, rowModifier);
                  // The label appends the current size of `triggerApps` and a closing parenthesis,
                  // so three entries give the prefix followed by "3)".
                  String triggerLabel = SharedHelpers.concat("\u89e6\u53d1\u5e94\u7528 (", settings.config.triggerApps().size(), ")");
                  // The click action is rebuilt only when `save` has changed or the slot is still
                  // empty. The button therefore keeps the same action object across runs while
                  // `save` stays the same. Kind 0 serves this button, and kind 1 serves the
                  // blacklist button.
                  boolean saveChanged = composer.changed(save);
                  Object openTriggers = composer.rememberedValue();
                  if (saveChanged || openTriggers == empty) {
                     openTriggers = new OpenAction(save, (byte) 0);
                     composer.updateRememberedValue(openTriggers);
                  }
                  UiParts.actionButton(triggerLabel, (Supplier) openTriggers, ButtonStyles.standard(), false, null, composer, 0, 56);
                  Spacer.place(composer, ModifierFactory.width(modifier, 10.0F));
                  String blacklistLabel = SharedHelpers.concat("\u9ed1\u540d\u5355 (", settings.config.musicBlacklist().size(), ")");
                  // A second remembered slot is read after the first. Keeping these two reads in
                  // this order gives each button its own cached action.
                  boolean saveChangedAgain = composer.changed(save);
                  Object openBlacklist = composer.rememberedValue();
                  if (saveChangedAgain || openBlacklist == empty) {
                     openBlacklist = new OpenAction(save, (byte) 1);
                     composer.updateRememberedValue(openBlacklist);
                  }
                  UiParts.actionButton(blacklistLabel, (Supplier) openBlacklist, ButtonStyles.standard(), false, null, composer, 0, 56);
                  composer.endGroup(true);
                  UiParts.settingRow("\u5f00\u673a\u81ea\u542f",
                        "\u91cd\u542f\u540e\u81ea\u52a8\u62c9\u8d77\u5149\u6548\u670d\u52a1", null,
                        ComposeCollections.composableLambda(2111055851, new TriggerToggle(settings, (byte) 5), composer), composer, 3126, 4);
               } else {
                  composer.skipToGroupEnd();
               }
               return done;
            }
         case 2:
            {
               // Search field placeholder shown while the query is empty
               AppColors colors = (AppColors) first;
               ValueState searchQuery = (TextState) second;
               ComposableFunction content = (ComposableFunction) arg1;
               UiComposer composer = (UiComposer) arg2;
               int changed = (Integer) arg3;
               Objects.requireNonNull(content);
               // When the caller left the content bits (mask 6) unset, they are filled here: 4 if
               // content changed since the last run, 2 if not.
               if ((changed & 6) == 0) {
                  changed |= !composer.changedInstance(content) ? 2 : 4;
               }
               // Mask 0x13 includes the content bits. Take `changed` = 0x10 with unchanged
               // content: it becomes 0x12, which equals 18 and passes false. With changed content
               // it becomes 0x14 and passes true.
               if (composer.shouldRun(changed & 1, (changed & 0x13) != 18)) {
                  // The placeholder appears only while the query string is empty. Each branch
                  // opens a replace group with its own key, and the shared `endGroup(false)`
                  // closes whichever one was opened.
                  if (((String) searchQuery.getValue()).length() == 0) {
                     composer.startReplaceGroup(-681229206);
                     SafeUtilsKt.text("\u641c\u7d22\u5e94\u7528\u540d\u6216\u5305\u540d", null, colors.textHint, ComposeValues.sp(13), null, 0L,
                           null, 0L, 0, false, 0, 0, null, composer, 24582, 0, 262122);
                  } else {
                     composer.startReplaceGroup(356788756);
                  }
                  composer.endGroup(false);
                  // The wrapped content always runs after the placeholder decision. It receives
                  // only bits 2, 4 and 8 of `changed`, including the content bits computed above.
                  content.invoke(composer, changed & 0xe);
               } else {
                  composer.skipToGroupEnd();
               }
               return done;
            }
         case 3:
            {
               // Rebuilds the remembered status list and shows it
               StateSetter mark = (StateSetter) first;
               StatusProvider currentEffect = (StatusProvider) second;
               ComposableReceiver scope = (ComposableReceiver) arg1;
               UiComposer composer = (UiComposer) arg2;
               int changed = (Integer) arg3;
               if (composer.shouldRun(changed & 1, (changed & 0x11) != 16)) {
                  // The `StatusList` is created once and stored in the remembered slot, so every
                  // later run reuses the same instance.
                  Object remembered = composer.rememberedValue();
                  if (remembered == empty) {
                     remembered = new StatusList();
                     composer.updateRememberedValue(remembered);
                  }
                  StatusList statusList = (StatusList) remembered;
                  // The list is cleared before `mark` refills it. Because the list is reused,
                  // skipping this would leave the previous run's items in place and make the list
                  // grow with each run.
                  statusList.items.clear();
                  mark.apply(statusList);
                  statusList.show(currentEffect, composer, 0);
               } else {
                  composer.skipToGroupEnd();
               }
               return done;
            }
         case 4:
            {
               // Now playing card
               AppColors colors = (AppColors) first;
               NowPlayingState now = (NowPlayingState) second;
               ComposableReceiver scope = (ComposableReceiver) arg1;
               UiComposer composer = (UiComposer) arg2;
               int changed = (Integer) arg3;
               Objects.requireNonNull(scope);
               if (composer.shouldRun(changed & 1, (changed & 0x11) != 16)) {
                  SafeUtilsKt.text("NOW PLAYING", null, colors.accent, ComposeValues.spFraction(9.5), null, ComposeValues.sp(2), null, 0L, 0, false, 0, 0, null, composer,
                        100687878, 0, 261866);
                  Spacer.place(composer, ModifierFactory.height(modifier, 6.0F));
                  // A null title is shown as an empty string, so the title line is always emitted.
                  String title = (String) now.title.getValue();
                  SafeUtilsKt.text(title == null ? "" : title, null, colors.textPrimary, ComposeValues.sp(16), TextWeight.SEMI_BOLD, 0L, null, 0L, 0, false, 1, 0,
                        null, composer, 1597440, 24576, 245674);
                  String subtitle = (String) now.subtitle.getValue();
                  // Subtitle and detail are optional. Each is shown, with a spacer above, only
                  // when it is non-null and not blank. Both branches open and close a replace
                  // group with distinct keys, so showing and hiding switch between separate
                  // groups.
                  if (subtitle != null && !ComposeStateUtil.isBlank(subtitle)) {
                     composer.startReplaceGroup(1796965567);
                     Spacer.place(composer, ModifierFactory.height(modifier, 2.0F));
                     SafeUtilsKt.text(subtitle, null, colors.textSecondary, ComposeValues.spFraction(11.5), null, 0L, null, 0L, 0, false, 1, 0, null, composer, 24576,
                           24576, 245738);
                     composer.endGroup(false);
                  } else {
                     composer.startReplaceGroup(1797119327);
                     composer.endGroup(false);
                  }
                  String detail = (String) now.detail.getValue();
                  if (detail != null && !ComposeStateUtil.isBlank(detail)) {
                     composer.startReplaceGroup(1797213567);
                     Spacer.place(composer, ModifierFactory.height(modifier, 8.0F));
                     // Detail text uses the primary colour at alpha factor 0.75, 13-unit text and
                     // a 19-unit line height.
                     long detailColor = Color.copyWithAlpha(0.75F, colors.textPrimary);
                     long fontSize = ComposeValues.sp(13);
                     long lineHeight = ComposeValues.sp(19);
                     SafeUtilsKt.text(detail, null, detailColor, fontSize, null, 0L, new TextAlignKind(5), lineHeight, 0, false, 0, 0, null, composer, 24576, 48,
                           259050);
                     composer.endGroup(false);
                  } else {
                     composer.startReplaceGroup(1797551839);
                     composer.endGroup(false);
                  }
               } else {
                  composer.skipToGroupEnd();
               }
               return done;
            }
         case 5:
            {
               // Picks the snap target between the two candidate bounds
               PagerModel pager = (PagerModel) first;
               Direction layoutDirection = (Direction) second;
               float velocity = (Float) arg1;
               float lowerBound = (Float) arg2;
               float upperBound = (Float) arg3;
               float snapTarget = 0.0F;
               int flingDirection = 0;
               // `forward` comes from `PagerMath.isForward` for this velocity. On a non-vertical
               // pager with a layout direction other than Ltr it is inverted, so those layouts
               // mirror the decision.
               boolean forward = PagerMath.isForward(pager, velocity);
               if (pager.layoutInfo().orientation != Axis.Vertical && layoutDirection != Direction.Ltr) {
                  if (!forward) {
                     forward = true;
                  } else {
                     forward = false;
                  }
               }
               int pageSize = pager.layoutInfo().pageSize;
               float offsetFraction;
               // A zero page size yields an offset of 0 instead of dividing by zero.
               if (pageSize == 0) {
                  offsetFraction = 0.0F;
               } else {
                  offsetFraction = PagerMath.pageOffset(pager) / pageSize;
               }
               // This keeps only the fractional part, with its sign. An offset of 2.7 pages gives
               // 0.7, and -1.3 gives about -0.3.
               float fraction = offsetFraction - (int) offsetFraction;
               DensityScale density = pager.density;
               // A velocity whose magnitude reaches `toPx(400)` counts as a fling. For example, if
               // `toPx(400)` is 400, a velocity of -900 sets `flingDirection` to 2 and the result
               // is `lowerBound`, while +900 sets 1 and gives `upperBound`.
               if (!(Math.abs(velocity) < density.toPx(400.0F))) {
                  if (velocity > 0.0F) {
                     flingDirection = 1;
                  } else {
                     flingDirection = 2;
                  }
               }
               if (flingDirection == 0) {
                  // Without a fling, a fraction beyond half a page snaps to `upperBound` when
                  // moving forward and to `lowerBound` otherwise.
                  if (Math.abs(fraction) > 0.5F) {
                     if (!forward) {
                        snapTarget = lowerBound;
                     } else {
                        snapTarget = upperBound;
                     }
                  } else {
                     // The threshold is min(`toPx(56)`, `pageExtent` / 2) divided by `pageExtent`.
                     // If `toPx(56)` is 56 and `pageExtent` is 300, that is about 0.19. Note that
                     // `absOffset` includes whole pages, not just the fraction.
                     float absOffset = Math.abs(offsetFraction);
                     DensityScale thresholdDensity = pager.density;
                     SnapPosition snapPosition = SnapPositions.DEFAULT;
                     // At or above the threshold, forward picks `lowerBound` and backward picks
                     // `upperBound`. Below it, the bound with the smaller magnitude wins, so lower
                     // -30 and upper 70 give `lowerBound`.
                     if (absOffset >= Math.abs(Math.min(thresholdDensity.toPx(56.0F), pager.pageExtent() / 2.0F) / pager.pageExtent()) ? forward
                           : Math.abs(lowerBound) < Math.abs(upperBound)) {
                        snapTarget = lowerBound;
                     } else {
                        snapTarget = upperBound;
                     }
                  }
               } else if (flingDirection != 1) {
                  if (flingDirection == 2) {
                     snapTarget = lowerBound;
                  }
               } else {
                  snapTarget = upperBound;
               }
               return snapTarget;
            }
         case 6:
            {
               // Modifier animated towards the offset supplied by the target
               Supplier target = (Supplier) first;
               StateSetter modifierFactory = (StateSetter) second;
               ModifierChain base = (ModifierChain) arg1;
               UiComposer composer = (UiComposer) arg2;
               Objects.requireNonNull((Integer) arg3);
               // The whole mode runs inside one replace group, which `endGroup(false)` closes just
               // before the result is returned.
               composer.startReplaceGroup(759876635);
               Object rememberedTarget = composer.rememberedValue();
               if (rememberedTarget == empty) {
                  // The derived state over `target` is created on the first run and reused
                  // afterwards, since the slot is filled only while empty.
                  rememberedTarget = StateFactory.derived(target);
                  composer.updateRememberedValue(rememberedTarget);
               }
               ValueState targetState = (ValueState) rememberedTarget;
               Object rememberedAnimator = composer.rememberedValue();
               if (rememberedAnimator == empty) {
                  // The animator is built once, starting from the target state's value at that
                  // moment. The threshold `OffsetValue` and the 8 are passed straight to its
                  // constructor.
                  OffsetValue initial = (OffsetValue) targetState.getValue();
                  long packed = initial.packed;
                  ValueConverter converter = ColorPalette.OFFSET_CONVERTER;
                  OffsetValue threshold = new OffsetValue(4333543705419175690L);
                  rememberedAnimator = new Animator(initial, converter, threshold, 8);
                  composer.updateRememberedValue(rememberedAnimator);
               }
               Animator animator = (Animator) rememberedAnimator;
               boolean animatorChanged = composer.changedInstance(animator);
               Object rememberedBlock = composer.rememberedValue();
               // The `SuspendBlock` (kind 11) links `targetState` with the animator. It is rebuilt
               // only when the animator instance changes, then handed to `launchEffect` with
               // `done` as its key argument.
               if (animatorChanged || rememberedBlock == empty) {
                  rememberedBlock = new SuspendBlock(targetState, animator, null, (byte) 11);
                  composer.updateRememberedValue(rememberedBlock);
               }
               ComposeHelpers.launchEffect((ComposableFunction) rememberedBlock, composer, done);
               AnimationValue current = animator.state;
               boolean currentChanged = composer.changed(current);
               Object rememberedProvider = composer.rememberedValue();
               // The provider wraps the animator's current state object and is rebuilt when that
               // object changes. `modifierFactory` turns it into the returned `ModifierChain`, so
               // this mode returns a modifier rather than `done`.
               if (currentChanged || rememberedProvider == empty) {
                  rememberedProvider = new OffsetProvider(current, (byte) 0);
                  composer.updateRememberedValue(rememberedProvider);
               }
               ModifierChain result = (ModifierChain) modifierFactory.apply((Supplier) rememberedProvider);
               composer.endGroup(false);
               return result;
            }
         default:
            {
               // Applies a resolved typeface span to the given range
               Spannable s = (Spannable) first;
               TextStyleSpan createTypefaceSpan = (TextStyleSpan) second;
               SpanAttrs style = (SpanAttrs) arg1;
               int start = (Integer) arg2;
               int end = (Integer) arg3;
               FontFamilyRef family = style.fontFamily;
               TextWeight weight = style.fontWeight;
               // A missing weight defaults to `TextWeight.NORMAL`. A missing weight value passes 0
               // to the loader, and a missing style value passes 65535.
               TextWeight resolvedWeight = weight == null ? TextWeight.NORMAL : weight;
               FontWeightValue weightValue = style.fontWeightValue;
               int weightArg = weightValue != null ? weightValue.value : 0;
               FontStyleValue styleValue = style.fontStyleValue;
               int styleArg = styleValue != null ? styleValue.value : 65535;
               TypefaceCache cache = createTypefaceSpan.cache;
               FontSuccess resolved = ((FontLoader) cache.loader).resolve(family, resolvedWeight, weightArg, styleArg);
               Typeface typeface;
               // Both branches end with a non-null `Typeface`, because `requireNonNull` throws
               // NullPointerException on null before the cast. The first branch also pushes a new
               // `CacheEntry` holding the result onto the front of the cache's list.
               if (!(resolved instanceof FontSuccess)) {
                  CacheEntry head = cache.head;
                  Object cached = (cache.head = new CacheEntry(resolved, head)).value;
                  Objects.requireNonNull(cached);
                  typeface = (Typeface) cached;
               } else {
                  Object loaded = resolved.value;
                  Objects.requireNonNull(loaded);
                  typeface = (Typeface) loaded;
               }
               // Flag 33 is `Spanned.SPAN_EXCLUSIVE_EXCLUSIVE`, so text inserted exactly at
               // `start` or `end` does not pick up the typeface.
               s.setSpan(new CustomTypefaceSpan(typeface, (byte) 1), start, end, 33);
               return done;
            }
      }
   }
}
