/*
 * Composable building blocks for a navigation bar, written directly against the composer. NavItem
 * draws one item as stacked layers inside a box node. NavBarList draws the pill-shaped bar,
 * follows the pager position with a spring animation and passes the derived values to
 * NavBarListContent. NavIndicator attaches a remembered NavIconDrawer to a modifier. Each function
 * follows the same protocol: open a restart group, fold the per-parameter change flags into a
 * dirty mask, either run the body or skip it, then register a restart object that holds its
 * arguments so the group can be composed again.
 */
package unnamed;

import android.os.Build;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.List;
import java.util.Objects;

public abstract class NavigationBarContent {

    /**
     * Corner shape that the defaults branch of NavItem always picks; it is used for both the clip
     * and the border layer.
     */
    public static final CornerRadii ItemCornerShape = CornerRadiiFactory.of(26.0f);
    public static final CornerRadii PillShape;

    static {
        // A 50 percent corner on all four sides fully rounds both ends, so NavBarList gets a pill
        // outline whatever its height.
        PercentSize corner = new PercentSize(50.0f);
        PillShape = new CornerRadii(corner, corner, corner, corner);
    }

    /**
     * Emits a clipped box with a gradient fill. Inside it go an optional blurred backdrop plus a
     * tint when composableContent is non-null, a top highlight, a gradient border, and a padded
     * row that hosts composableContent2. Each parameter owns a 3-bit slot in $changed and dirty:
     * composer.changed yields 4 when the argument differs and 2 when it does not, shifted into
     * that slot.
     */
    public static final void NavItem(ModifierChain modifier, CornerRadii cornerRadii, AppColors colors, float blurRadius, Padding padding, ComposableContent composableContent, Color color2, ComposableContent composableContent2, Composer composer, int $changed, int $default) {
        composer.startRestartGroup(2103918447);
        int dirty;
        // Bits 1-2 are the modifier slot; the modifier is compared only when the caller has not
        // already settled it in $changed.
        if (($changed & 6) == 0) {
            dirty = (composer.changed(modifier) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        // cornerRadii, colors and blurRadius are never passed to composer.changed; a fixed
        // pattern is ORed into their slots instead.
        int dirty1 = dirty | 0xcb0;
        // Bits 0x10, 0x20 and 0x40 of $default mark padding, composableContent and color2 as
        // omitted by the caller, so the defaults group must fill them in.
        int paddingDefault = $default & 0x10;
        Padding padding1;
        if (paddingDefault != 0) {
            dirty1 = dirty | 0x6cb0;
            padding1 = padding;
        } else if (($changed & 0x6000) == 0) {
            padding1 = padding;
            dirty1 |= composer.changed(padding) ? 16384 : 8192;
        } else {
            padding1 = padding;
        }
        int contentDefault = $default & 0x20;
        ComposableContent composableContent3;
        if (contentDefault != 0) {
            dirty1 |= 0x30000;
            composableContent3 = composableContent;
        } else if ((0x30000 & $changed) == 0) {
            composableContent3 = composableContent;
            // changedInstance compares the lambda by identity, so a new lambda object counts as a
            // change even if it behaves the same.
            dirty1 |= composer.changedInstance(composableContent) ? 131072 : 65536;
        } else {
            composableContent3 = composableContent;
        }
        int colorDefault = $default & 0x40;
        int dirty2;
        Color color22;
        if (colorDefault != 0) {
            dirty2 = dirty1 | 0x180000;
            color22 = color2;
        } else {
            color22 = color2;
            // Unlike the other parameters, color2 is compared whenever it is supplied, even when
            // $changed already carries its slot.
            dirty2 = dirty1 | (composer.changed(color2) ? 1048576 : 524288);
        }
        CornerRadii cornerRadii1;
        AppColors colors1;
        // The body is skipped only when the masked slots read exactly 0x492492, meaning every
        // checked parameter reports "unchanged". Any slot holding 4 forces execution.
        if (composer.shouldExecute(dirty2 & 1, (0x492493 & dirty2) != 4793490)) {
            composer.startDefaults();
            int dirty3;
            // Bit 0 of $changed together with still-valid defaults means the arguments are already
            // resolved, so the defaults group is skipped and the inputs are kept as given.
            if (($changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                dirty3 = dirty2 & ~0x380;
                cornerRadii1 = cornerRadii;
                colors1 = colors;
            } else {
                // The palette comes from the LocalAppColors composition local, so an item follows
                // whatever palette an enclosing provider installs.
                colors1 = (AppColors) composer.consume(AppLocals.LocalAppColors);
                dirty3 = dirty2 & ~0x380;
                if (paddingDefault != 0) {
                    // An omitted padding becomes 18 on every side of the content row.
                    padding1 = new Padding(18.0f, 18.0f, 18.0f, 18.0f);
                }
                if (contentDefault != 0) {
                    composableContent3 = null;
                }
                cornerRadii1 = NavigationBarContent.ItemCornerShape;
                blurRadius = 26.0f;
                if (colorDefault != 0) {
                    color22 = null;
                }
            }
            composer.endDefaults();
            long accent;
            // A supplied color2 overrides the accent; otherwise the palette's primary is used. The
            // accent feeds both the base gradient and the tint layer.
            if (color22 != null) {
                accent = color22.value;
            } else {
                accent = colors1.primary;
            }
            // The clip comes before the background, so the accent-to-secondary gradient is
            // confined to the item's rounded shape.
            ModifierChain clipped = ComponentsKt.clip(modifier, cornerRadii1);
            Color[] backgroundColors = new Color[2];
            backgroundColors[0] = new Color(accent);
            long secondary = colors1.secondary;
            long outline = colors1.outline;
            boolean isDark = colors1.isDark;
            backgroundColors[1] = new Color(secondary);
            ModifierChain background = ComposeCollections.background(clipped, EmptyMarker.verticalGradient(ComposeCollections.listOf(backgroundColors), 0.0f, 0.0f, 14));
            BoxAlignment topStart = LayoutKeys.TopStart;
            // The same node emission repeats for the outer box, the blur box and the row: reuse or
            // create a node, then set the measure policy, locals, key hash and materialized
            // modifier. The modifier is set after the locals it was materialized against.
            BoxLayout boxPolicy = Boxes.boxMeasurePolicy(topStart, false);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            ModifierChain materialized = ComposeHelpers.materialize(composer, background);
            Objects.requireNonNull(NodeCompanion.INSTANCE);
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            NodeFactory constructor = LayoutNodes.Constructor;
            if (inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = LayoutKeys.SetMeasurePolicy;
            ComposeValues.set(setMeasurePolicy, composer, boxPolicy);
            NodeSetter setLocals = LayoutKeys.SetLocals;
            ComposeValues.set(setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = LayoutKeys.SetCompositeKeyHash;
            ComposeValues.set(setKeyHash, composer, keyHashValue);
            ComposeValues.updateHash(composer);
            NodeSetter setModifier = LayoutKeys.SetModifier;
            ComposeValues.set(setModifier, composer, materialized);
            LayoutKeys boxScope = LayoutKeys.INSTANCE;
            ModifierCompanion emptyModifier = ModifierCompanion.INSTANCE;
            // Two replaceable groups with distinct keys keep the with-content and without-content
            // layouts in separate slot-table regions when composableContent3 switches between null
            // and non-null.
            if (composableContent3 != null) {
                composer.startReplaceableGroup(-1746746545);
                // Blur is only available from API 31 on.
                ModifierChain blurLayer = boxScope.fillModifier().then(Build.VERSION.SDK_INT >= 31 ? ColorPalette.blur(blurRadius) : emptyModifier);
                BoxLayout blurPolicy = Boxes.boxMeasurePolicy(topStart, false);
                int blurKeyHash = Long.hashCode(composer.compoundKeyHash);
                LocalValues blurLocals = composer.currentLocals();
                ModifierChain blurMaterialized = ComposeHelpers.materialize(composer, blurLayer);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                ComposeValues.set(setMeasurePolicy, composer, blurPolicy);
                ComposeValues.set(setLocals, composer, blurLocals);
                DiagFormat.updateCompositeKeyHash(blurKeyHash, composer, setKeyHash, composer);
                ComposeValues.set(setModifier, composer, blurMaterialized);
                // The content's slot occupies bits 16-17. Shifting right by 15 and masking with
                // 0xe moves it to bits 1-2, the first-parameter position the lambda expects.
                composableContent3.invoke(composer, dirty3 >> 15 & 0xe);
                composer.endNode(true);
                ModifierChain tintLayer = boxScope.fillModifier();
                Color[] tintColors = new Color[2];
                // The tint over the blurred content starts at the accent with alpha 0.92 and ends
                // at the opaque secondary, so the content shows only faintly through the layer.
                long tintStart = Color.copyWithAlpha(0.92f, accent);
                tintColors[0] = new Color(tintStart);
                long tintEnd = colors1.secondary;
                tintColors[1] = new Color(tintEnd);
                Boxes.box(ComposeCollections.background(tintLayer, EmptyMarker.verticalGradient(ComposeCollections.listOf(tintColors), 0.0f, 0.0f, 14)), composer, 0);
                composer.endNode(false);
            } else {
                composer.startReplaceableGroup(-1746337159);
                composer.endNode(false);
            }
            // The highlight covers the full width and the top 42 percent of the height, fading
            // from the surface color to transparent.
            ModifierChain highlightArea = Sizing.fillMaxHeight(Sizing.FILL_MAX_WIDTH, 0.42f);
            long surface = colors1.surface;
            // Dark palettes get a weaker highlight (0.16) than light ones (0.55).
            float highlightAlpha = isDark ? 0.16f : 0.55f;
            Color[] highlightColors = new Color[2];
            long highlightStart = Color.copyWithAlpha(highlightAlpha, surface);
            highlightColors[0] = new Color(highlightStart);
            long transparent = Color.Transparent;
            highlightColors[1] = new Color(transparent);
            Boxes.box(ComposeCollections.background(highlightArea, EmptyMarker.verticalGradient(ComposeCollections.listOf(highlightColors), 0.0f, 0.0f, 14)), composer, 0);
            ModifierChain borderLayer = boxScope.fillModifier();
            Color outlineColor = new Color(outline);
            long outlineFaded = Color.copyWithAlpha(0.35f, outline);
            Color outlineFadedColor = new Color(outlineFaded);
            long tertiary = colors1.tertiary;
            // The last border stop is tertiary at alpha 0.18 on dark palettes and 0.1 on light
            // ones. It follows outline and outline at 0.35 in a three-stop linear gradient.
            float tertiaryAlpha = isDark ? 0.18f : 0.1f;
            Color[] borderColors = new Color[3];
            borderColors[0] = outlineColor;
            borderColors[1] = outlineFadedColor;
            long tertiaryFaded = Color.copyWithAlpha(tertiaryAlpha, tertiary);
            borderColors[2] = new Color(tertiaryFaded);
            GradientBrush borderBrush = EmptyMarker.linearGradient(ComposeCollections.listOf(borderColors));
            // The border layer reuses cornerRadii1, so its outline matches the clip of the outer
            // box.
            Boxes.box(borderLayer.then(new BrushBackground(1.0f, borderBrush, cornerRadii1)), composer, 0);
            ModifierChain rowModifier = ComponentsKt.padding(emptyModifier, padding1);
            // Row children start at the leading edge and are centred vertically inside padding1.
            RowPolicy rowPolicy = Rows.rowMeasurePolicy(Sizing.START, LayoutKeys.CenterVertically, composer, 0);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues rowLocals = composer.currentLocals();
            ModifierChain rowMaterialized = ComposeHelpers.materialize(composer, rowModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeValues.set(setMeasurePolicy, composer, rowPolicy);
            ComposeValues.set(setLocals, composer, rowLocals);
            DiagFormat.updateCompositeKeyHash(rowKeyHash, composer, setKeyHash, composer);
            ComposeValues.set(setModifier, composer, rowMaterialized);
            Integer rowChanged = 54;
            composableContent2.invoke(RowScopeInstance.INSTANCE, composer, rowChanged);
            // The first endNode closes the row; the second closes the outer box opened above.
            composer.endNode(true);
            composer.endNode(true);
        } else {
            // On a skip the previous output stays, and the restart block receives the caller's
            // arguments unchanged.
            composer.skipToGroupEnd();
            colors1 = colors;
            cornerRadii1 = cornerRadii;
        }
        ScopeHolder endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block captures the resolved inputs, including any defaults filled in
            // above, so a restart reproduces this call.
            endRestartGroup.updateBlock = new NavItemRestart(modifier, cornerRadii1, colors1, blurRadius, padding1, composableContent3, color22, composableContent2, $changed, $default);
        }
    }

    /**
     * Draws the pill-shaped bar and wires pointer input to the pager. It derives the fractional
     * selected slot, its spring-animated follower, a bounded slide amount, the animated tint and a
     * readable content color, then passes all of them to NavBarListContent.
     */
    public static final void NavBarList(PagerState pagerState, List destinations, NowPlayingState navState, ModifierChain modifier, StateSetter onSelectedIndexChanged, Composer composer, int $changed) {
        // requireNonNull forces a NullPointerException for a null navState before any group is opened.
        Objects.requireNonNull(navState);
        composer.startRestartGroup(1142185153);
        // Slots hold pagerState (bits 1-2), destinations (4-5), navState (7-8), modifier (10-11)
        // and onSelectedIndexChanged (13-14). 0xc00 fills the modifier slot without comparing it.
        int $dirty = $changed | (composer.changed(pagerState) ? 4 : 2) | (composer.changed(destinations) ? 32 : 16) | (composer.changedInstance(navState) ? 256 : 128) | 0xc00 | (composer.changedInstance(onSelectedIndexChanged) ? 16384 : 8192);
        ModifierChain modifier2;
        if (composer.shouldExecute($dirty & 1, ($dirty & 0x2493) != 9362)) {
            AppColors colors = (AppColors) composer.consume(AppLocals.LocalAppColors);
            // The coroutine scope is created on first composition only, when the slot still holds
            // the Empty marker, and then reused on later passes.
            Object remembered = composer.rememberedValue();
            EmptyMarker empty = ComposerCompanion.Empty;
            if (remembered == empty) {
                remembered = ComposeHelpers.createCoroutineScope(composer);
                composer.updateRememberedValue(remembered);
            }
            CompositionScope scope = (CompositionScope) remembered;
            float currentPage = pagerState.getCurrentPage();
            // The pager position becomes a fractional slot clamped to the list bounds: page 2 with
            // offset fraction 0.3 and five destinations gives 2.3.
            float selectedSlot = PagerMath.coerceIn(pagerState.getCurrentPageOffsetFraction() + currentPage, 0.0f, destinations.size() - 1);
            AnimatedValue selectionFloat = FloatAnimations.animateFloat(selectedSlot, ColorPalette.spring(0.82f, 200.0f, null, 4), "navOffset", composer, 3120, 20);
            // slideProgress measures how far the animation lags its target, scaled by 0.9 and
            // capped at 0.34. With target 3 and animated value 2.5, 0.5 × 0.9 = 0.45 is clamped to
            // 0.34.
            float slideProgress = PagerMath.coerceIn(Math.abs(selectedSlot - ((Number) selectionFloat.getValue()).floatValue()) * 0.9f, 0.0f, 0.34f);
            AnimatedValue animateColor = ColorAnimations.animateColor(ColorMath.adjust(navState.accent.getColor(), 0.8f, 1.0f), "navTint", composer);
            long tint = ((Color) animateColor.getValue()).value;
            Objects.requireNonNull(colors);
            long outline = colors.outline;
            // contentColor is chosen from the animated tint, so foreground content can follow tint
            // changes.
            long contentColor = AppColors.contentColorFor(tint);
            boolean isDark = colors.isDark;
            // The bar fills the width minus 20 on each side and is 62 tall before clipping to the
            // pill.
            ModifierChain barArea = Sizing.height(ComponentsKt.paddingSymmetric(20.0f, 0.0f, 2, Sizing.FILL_MAX_WIDTH), 62.0f);
            CornerRadii pillShape = NavigationBarContent.PillShape;
            ModifierChain clipped = ComponentsKt.clip(barArea, pillShape);
            // The background runs from primary to secondary. Dark palettes use more transparency
            // (0.72 and 0.62) than light ones (0.92 and 0.82).
            long backgroundStart = Color.copyWithAlpha(isDark ? 0.72f : 0.92f, colors.primary);
            Color backgroundStartColor = new Color(backgroundStart);
            long secondary = colors.secondary;
            float endAlpha = isDark ? 0.62f : 0.82f;
            Color[] backgroundColors = new Color[2];
            backgroundColors[0] = backgroundStartColor;
            long backgroundEnd = Color.copyWithAlpha(endAlpha, secondary);
            backgroundColors[1] = new Color(backgroundEnd);
            ModifierChain background = ComposeCollections.background(clipped, EmptyMarker.verticalGradient(ComposeCollections.listOf(backgroundColors), 0.0f, 0.0f, 14));
            Color[] borderColors = new Color[2];
            borderColors[0] = new Color(outline);
            long outlineFaded = Color.copyWithAlpha(0.3f, outline);
            borderColors[1] = new Color(outlineFaded);
            GradientBrush borderBrush = EmptyMarker.linearGradient(ComposeCollections.listOf(borderColors));
            ModifierChain bordered = background.then(new BrushBackground(1.0f, borderBrush, pillShape));
            Integer destinationCount = destinations.size();
            // The remembered pointer handler is rebuilt when destinations or pagerState report a
            // change in dirty, or when the scope instance changed.
            boolean invalid = ($dirty & 0x70) == 32 | ($dirty & 0xe) == 4 | composer.changedInstance(scope);
            Object pointerHandler = composer.rememberedValue();
            if (invalid || pointerHandler == empty) {
                pointerHandler = new NavBarPointerHandler(destinations, pagerState, scope);
                composer.updateRememberedValue(pointerHandler);
            }
            // pointerInput is keyed on the destination count, so resizing the list restarts
            // pointer handling even when the handler object is reused.
            ContentBoxes.contentBox(PointerInputs.pointerInput(bordered, destinationCount, (PointerInputEventHandler) pointerHandler), null,
                    ComposeCollections.composableLambda(871215511, new NavBarListContent(destinations, selectionFloat, slideProgress, colors, navState, animateColor, selectedSlot, contentColor, onSelectedIndexChanged), composer), composer, 3072);
            // After a full run, the restart block receives the empty modifier instead of the
            // caller's argument.
            modifier2 = ModifierCompanion.INSTANCE;
        } else {
            composer.skipToGroupEnd();
            modifier2 = modifier;
        }
        ScopeHolder endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateBlock = new NavBarListRestart(pagerState, destinations, navState, modifier2, onSelectedIndexChanged, $changed);
        }
    }

    /**
     * Attaches a remembered NavIconDrawer to modifier via drawWithContent, rebuilding the drawer only
     * when icon, color or strength changed.
     */
    public static final void NavIndicator(NavIcon icon, long color, float strength, ModifierChain modifier, Composer composer, int $changed) {
        composer.startRestartGroup(1940681591);
        // icon is compared through its ordinal, so only a change of constant counts as a
        // change.
        int $dirty = (composer.changed(icon.ordinal()) ? 4 : 2) | $changed | (composer.changed(color) ? 32 : 16) | (composer.changed(strength) ? 256 : 128);
        if (composer.shouldExecute($dirty & 1, ($dirty & 0x493) != 1170)) {
            // Each test checks whether a slot holds the "changed" value: strength in 0x380 (256),
            // icon in 0xe (4), color in 0x70 (32).
            int invalid = (($dirty & 0x380) == 256 ? 1 : 0) | (($dirty & 0xe) == 4 ? 1 : 0) | (($dirty & 0x70) == 32 ? 1 : 0);
            Object iconDrawer = composer.rememberedValue();
            if (invalid != 0 || iconDrawer == ComposerCompanion.Empty) {
                iconDrawer = new NavIconDrawer(strength, icon, color);
                composer.updateRememberedValue(iconDrawer);
            }
            ComponentsKt.drawWithContent(modifier, (StateSetter) iconDrawer, composer, 6);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeHolder endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateBlock = new NavIndicatorRestart(icon, color, strength, modifier, $changed);
        }
    }
}
