/*
 * Renders one settings section into a Compose composer, picked by variant, and wires each control
 * to a shared SettingsStore. Chip sections compare a store value with each option key to mark the
 * selected chip. Slider and switch sections hand store values and setter objects to shared row
 * components. Every callback object is cached in the composer's remembered slots and is rebuilt
 * when the store instance changes, or, for chips, when the key changes. Variant 6 nests a variant
 * 1 instance inside a flow row, so the quality chips are drawn within the particles section.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class SettingsSectionLambda implements Renderable {
    /**
     * Picks the section: 0 theme chips, 1 quality chips, 2 cutout chips, 3 tint chips, 4 beat
     * detection, 5 vibration, 6 particles, and any other value the four-switch list.
     */
    public final byte variant;
    /**
     * Read for the selected state and captured by every callback. It is compared by instance, so a
     * new store rebuilds the cached callbacks.
     */
    public final SettingsStore store;

    public SettingsSectionLambda(SettingsStore store, byte variant) {
        this.variant = variant;
        this.store = store;
    }

    @Override // unnamed.Renderable
    public final Object render(Object scope, Object composerArg, Object changedArg) {
        byte variant = this.variant;
        ModifierCompanion modifier = ModifierCompanion.INSTANCE;
        // Sentinel returned by rememberedValue for a slot that was never written. An identity
        // check against it detects the first composition.
        EmptyMarker empty = ComposerDefaults.EMPTY;
        Unit unit = Unit.INSTANCE;
        SettingsStore settingsStore = this.store;
        switch (variant) {
            case 0: {
                // Variants 0 to 3 take a LayoutScope and the rest a ComposableReceiver. The
                // receiver is only checked for null; a wrong type throws ClassCastException.
                LayoutScope layoutScope = (LayoutScope) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(layoutScope);
                // The second argument is false only when bit 4 of the flags is set and bit 0 is
                // clear: 16 gives false, while 17 and 0 give true. When shouldExecute declines,
                // skipToGroupEnd skips this section's group.
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // List order is chip order. The first item of each pair is the stored key, and
                    // the second is the label shown.
                    for (Pair pair : (List<Pair>) ComposeCollections.listOf(new Pair[]{new Pair("cycle", "自动轮播"), new Pair("orbit", "星际轨道"), new Pair("ocean", "心海流光"), new Pair("phoenix", "鎏金凤凰")})) {
                        String key = (String) pair.first;
                        String label = (String) pair.second;
                        // A chip is selected when the store's theme equals its key, so a theme
                        // outside these four leaves every chip unselected.
                        boolean selected = ComposeCollections.areEqual((String) settingsStore.highlightEffect.getValue(), key);
                        // The non-short-circuit | runs both checks every time, so the composer's
                        // per-call bookkeeping stays in the same order whether or not the first
                        // check reports a change.
                        boolean changed = composer.changedInstance(settingsStore) | composer.changed(key);
                        // Remembered slots are read in call order. Adding, removing or reordering
                        // remember steps shifts which cached object each step gets back.
                        Object remembered = composer.rememberedValue();
                        if (changed || remembered == empty) {
                            // Theme chips pass tag 0 to ChangeValueAction, tint chips pass 1 and
                            // cutout chips pass 2, each along with the store and the key.
                            remembered = new ChangeValueAction(settingsStore, key, (byte) 0);
                            composer.updateRememberedValue(remembered);
                        }
                        ComponentsKt.choiceChip(label, selected, (Supplier) remembered, null, null, composer, 0);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                LayoutScope layoutScope = (LayoutScope) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(layoutScope);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // Only the literals "high" and "eco" select a chip, so any other mode value
                    // leaves both chips unselected.
                    boolean highSelected = ComposeCollections.areEqual((String) settingsStore.particleQuality.getValue(), "high");
                    // The mode action holds no key, so only a new store instance forces it to be
                    // rebuilt.
                    boolean highChanged = composer.changedInstance(settingsStore);
                    Object highAction = composer.rememberedValue();
                    if (highChanged || highAction == empty) {
                        // SetModeAction tag 0 is used for the high chip and tag 1 for the eco
                        // chip.
                        highAction = new SetModeAction(settingsStore, (byte) 0);
                        composer.updateRememberedValue(highAction);
                    }
                    ComponentsKt.choiceChip("高画质 3000", highSelected, (Supplier) highAction, null, null, composer, 6);
                    boolean ecoSelected = ComposeCollections.areEqual((String) settingsStore.particleQuality.getValue(), "eco");
                    boolean ecoChanged = composer.changedInstance(settingsStore);
                    Object ecoAction = composer.rememberedValue();
                    if (ecoChanged || ecoAction == empty) {
                        ecoAction = new SetModeAction(settingsStore, (byte) 1);
                        composer.updateRememberedValue(ecoAction);
                    }
                    ComponentsKt.choiceChip("节电 700", ecoSelected, (Supplier) ecoAction, null, null, composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                LayoutScope layoutScope = (LayoutScope) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(layoutScope);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // Cutout keys are auto, dark, light and off, matched against highlightKeyMode.
                    for (Pair pair : (List<Pair>) ComposeCollections.listOf(new Pair[]{new Pair("auto", "自动"), new Pair("dark", "纯黑底"), new Pair("light", "浅色底"), new Pair("off", "不抠")})) {
                        String key = (String) pair.first;
                        String label = (String) pair.second;
                        boolean selected = ComposeCollections.areEqual((String) settingsStore.highlightKeyMode.getValue(), key);
                        boolean changed = composer.changedInstance(settingsStore) | composer.changed(key);
                        Object remembered = composer.rememberedValue();
                        if (changed || remembered == empty) {
                            remembered = new ChangeValueAction(settingsStore, key, (byte) 2);
                            composer.updateRememberedValue(remembered);
                        }
                        ComponentsKt.choiceChip(label, selected, (Supplier) remembered, null, null, composer, 0);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                LayoutScope layoutScope = (LayoutScope) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(layoutScope);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // Nine tint keys are matched against highlightTint; "none" is one of the selectable
                    // keys, not a missing value.
                    for (Pair pair : (List<Pair>) ComposeCollections.listOf(new Pair[]{new Pair("whitepink", "白里粉"), new Pair("heart", "心形粉"), new Pair("violet", "玫瑰紫"), new Pair("cyan", "极光青"), new Pair("blue", "深海蓝"), new Pair("orange", "鎏金橙"), new Pair("green", "荧光绿"), new Pair("red", "中国红"), new Pair("none", "原色")})) {
                        String key = (String) pair.first;
                        String label = (String) pair.second;
                        boolean selected = ComposeCollections.areEqual((String) settingsStore.highlightTint.getValue(), key);
                        boolean changed = composer.changedInstance(settingsStore) | composer.changed(key);
                        Object remembered = composer.rememberedValue();
                        if (changed || remembered == empty) {
                            remembered = new ChangeValueAction(settingsStore, key, (byte) 1);
                            composer.updateRememberedValue(remembered);
                        }
                        ComponentsKt.choiceChip(label, selected, (Supplier) remembered, null, null, composer, 0);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                ComposableReceiver receiver = (ComposableReceiver) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(receiver);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // The three labels sit at indexes 0, 1 and 2, which selectedIndex below refers
                    // to.
                    List sources = ComposeCollections.listOf(new String[]{"自动", "播放器频谱", "麦克风"});
                    String source = (String) settingsStore.audioSource.getValue();
                    // "visualizer" maps to 1, "mic" maps to 2, and every other value, including
                    // "auto" or an unknown string, maps to 0.
                    int selectedIndex = ComposeCollections.areEqual(source, "visualizer") ? 1 : ComposeCollections.areEqual(source, "mic") ? 2 : 0;
                    boolean sourceChanged = composer.changedInstance(settingsStore);
                    Object sourceSetter = composer.rememberedValue();
                    if (sourceChanged || sourceSetter == empty) {
                        sourceSetter = new SettingsAction(settingsStore, (byte) 4);
                        composer.updateRememberedValue(sourceSetter);
                    }
                    ComponentsKt.segmentedRow(sources, selectedIndex, (StateSetter) sourceSetter, null, null, composer, 6);
                    Spacer.compose(composer, ModifierFactory.height(modifier, 12.0f));
                    float sensitivity = settingsStore.sensitivity.getIntValue();
                    FloatRange sensitivityRange = new FloatRange(8.0f, 30.0f);
                    Object sensitivityLabel = composer.rememberedValue();
                    // The label setter is created once and never rebuilt, because it is built from
                    // a tag alone and captures no store.
                    if (sensitivityLabel == empty) {
                        sensitivityLabel = new SettingsValueSetter((byte) 5);
                        composer.updateRememberedValue(sensitivityLabel);
                    }
                    StateSetter sensitivityLabelSetter = (StateSetter) sensitivityLabel;
                    boolean sensitivityChanged = composer.changedInstance(settingsStore);
                    Object sensitivityChange = composer.rememberedValue();
                    if (sensitivityChanged || sensitivityChange == empty) {
                        // Tag 5 is used for sensitivity and tag 6 for cooldown; both capture the
                        // store and are rebuilt when it changes.
                        sensitivityChange = new SettingsAction(settingsStore, (byte) 5);
                        composer.updateRememberedValue(sensitivityChange);
                    }
                    StateSetter sensitivityChangeSetter = (StateSetter) sensitivityChange;
                    Object sensitivityFinish = composer.rememberedValue();
                    if (sensitivityFinish == empty) {
                        sensitivityFinish = new SettingsValueSetter((byte) 6);
                        composer.updateRememberedValue(sensitivityFinish);
                    }
                    // The arguments are the label, the current value, the range, the label setter,
                    // the change setter, a null slot, then the finish setter.
                    ComponentsKt.sliderRow("灵敏度", sensitivity, sensitivityRange, sensitivityLabelSetter, sensitivityChangeSetter, null, (StateSetter) sensitivityFinish, null, composer, 1575942, 416);
                    float cooldown = settingsStore.cooldownMs.getIntValue();
                    // Cooldown slides between 120 and 600, while sensitivity above uses 8 to 30.
                    FloatRange cooldownRange = new FloatRange(120.0f, 600.0f);
                    Object cooldownLabel = composer.rememberedValue();
                    if (cooldownLabel == empty) {
                        cooldownLabel = new SettingsValueSetter((byte) 7);
                        composer.updateRememberedValue(cooldownLabel);
                    }
                    StateSetter cooldownLabelSetter = (StateSetter) cooldownLabel;
                    boolean cooldownChanged = composer.changedInstance(settingsStore);
                    Object cooldownChange = composer.rememberedValue();
                    if (cooldownChanged || cooldownChange == empty) {
                        cooldownChange = new SettingsAction(settingsStore, (byte) 6);
                        composer.updateRememberedValue(cooldownChange);
                    }
                    StateSetter cooldownChangeSetter = (StateSetter) cooldownChange;
                    Object cooldownFinish = composer.rememberedValue();
                    if (cooldownFinish == empty) {
                        cooldownFinish = new SettingsValueSetter((byte) 8);
                        composer.updateRememberedValue(cooldownFinish);
                    }
                    ComponentsKt.sliderRow("节拍冷却", cooldown, cooldownRange, cooldownLabelSetter, cooldownChangeSetter, null, (StateSetter) cooldownFinish, null, composer, 1575942, 416);
                    Spacer.compose(composer, ModifierFactory.height(modifier, 6.0f));
                    // The auto-trigger row embeds a SettingsSwitchContent with tag 3, wrapped as a
                    // composable lambda keyed by the given number.
                    ComponentsKt.settingRow("音乐自动触发", "有节奏的音乐才开光效，停止 4 秒自动关，省电", null, ComposeCollections.composableLambda(-980869242, new SettingsSwitchContent(settingsStore, (byte) 3), composer), composer, 3126, 4);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 5: {
                ComposableReceiver receiver = (ComposableReceiver) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(receiver);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // The vibration switch uses tag 1, and its strength slider below covers 0 to
                    // 255.
                    ComponentsKt.settingRow("节拍震动", "把节拍同步到手掌，听觉 + 触觉双通道", null, ComposeCollections.composableLambda(-677981851, new SettingsSwitchContent(settingsStore, (byte) 1), composer), composer, 3126, 4);
                    float strength = settingsStore.vibrationIntensity.getIntValue();
                    FloatRange strengthRange = new FloatRange(0.0f, 255.0f);
                    Object strengthLabel = composer.rememberedValue();
                    if (strengthLabel == empty) {
                        strengthLabel = new SettingsValueSetter((byte) 3);
                        composer.updateRememberedValue(strengthLabel);
                    }
                    StateSetter strengthLabelSetter = (StateSetter) strengthLabel;
                    boolean strengthChanged = composer.changedInstance(settingsStore);
                    Object strengthChange = composer.rememberedValue();
                    if (strengthChanged || strengthChange == empty) {
                        strengthChange = new SettingsAction(settingsStore, (byte) 3);
                        composer.updateRememberedValue(strengthChange);
                    }
                    StateSetter strengthChangeSetter = (StateSetter) strengthChange;
                    Object strengthFinish = composer.rememberedValue();
                    if (strengthFinish == empty) {
                        strengthFinish = new SettingsValueSetter((byte) 4);
                        composer.updateRememberedValue(strengthFinish);
                    }
                    ComponentsKt.sliderRow("震感强度", strength, strengthRange, strengthLabelSetter, strengthChangeSetter, null, (StateSetter) strengthFinish, null, composer, 1575942, 416);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 6: {
                ComposableReceiver receiver = (ComposableReceiver) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(receiver);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // The particle switch uses tag 2.
                    ComponentsKt.settingRow("3D 粒子氛围", "屏幕中央的玫瑰/爱心粒子随节拍炸开", null, ComposeCollections.composableLambda(-375094460, new SettingsSwitchContent(settingsStore, (byte) 2), composer), composer, 3126, 4);
                    Spacer.compose(composer, ModifierFactory.height(modifier, 10.0f));
                    // The flow row's content is a variant 1 SettingsSectionLambda, so it draws the
                    // two quality chips.
                    FlowLayoutKt.flowRow(null, new SpacedAligned(8.0f, true, new ErrorHandler((byte) 0)), null, null, 0, 0, ComposeCollections.composableLambda(576661881, new SettingsSectionLambda(settingsStore, (byte) 1), composer), composer, 1572912);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                ComposableReceiver receiver = (ComposableReceiver) scope;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                Objects.requireNonNull(receiver);
                if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // The default branch covers every variant outside 0 to 6 and draws four
                    // untitled switch rows, with switch tags 6, 7, 8 and 9.
                    ComponentsKt.settingRow("节拍震动", null, null, ComposeCollections.composableLambda(-618343996, new SettingsSwitchContent(settingsStore, (byte) 6), composer), composer, 3078, 6);
                    ComponentsKt.settingRow("烟花 / 礼花动效", null, null, ComposeCollections.composableLambda(-1758692243, new SettingsSwitchContent(settingsStore, (byte) 7), composer), composer, 3078, 6);
                    ComponentsKt.settingRow("3D 粒子氛围", null, null, ComposeCollections.composableLambda(-1876329012, new SettingsSwitchContent(settingsStore, (byte) 8), composer), composer, 3078, 6);
                    ComponentsKt.settingRow("高潮礼物特效", null, null, ComposeCollections.composableLambda(-1993965781, new SettingsSwitchContent(settingsStore, (byte) 9), composer), composer, 3078, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
