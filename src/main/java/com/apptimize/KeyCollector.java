package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the property URLs used by the conditions of the visited filter providers and targeting rules.
 */
class KeyCollector extends NodeVisitor
{
    private final ExperimentConfig source;
    private final Set<String> keys = new HashSet();
    private OverrideState overrideState;
    private SettingsEvaluator settingsEvaluator;
    private static final String[] strings = new String[]{ "R\u0010\u0016\u4ce0\u5404\u7425\u08bb\u533a\u13ee\u4dc9\u1305\u2d6a\u4e29\u002e\u10a0\u7585\u7dde\u6810\u7991Ҍ", " \u0370\u001dX@\u5ac4֩\u1376̿\u0367e", "=4\u000cq\u056d÷\u252f;\u2bf0\u09df}N#V\u001d\u4e26\u6e27\u7c8e\u4559\u697b\u509f\u4004\u3239Q" };

    public KeyCollector(ExperimentConfig source)
    {
        this.source = source;
    }

    static OverrideState setOverrideState(KeyCollector collector, OverrideState overrideState) {
        return collector.overrideState = overrideState;
    }

    static SettingsEvaluator setSettingsEvaluator(KeyCollector collector, SettingsEvaluator settingsEvaluator) {
        return collector.settingsEvaluator = settingsEvaluator;
    }

    static Set<String> getKeys(KeyCollector collector) {
        return collector.keys;
    }

    @Override
    public boolean visit(Rule node) {
        if(node instanceof FilterProvider || node instanceof TargetingRule) {
            try {
                if(node instanceof FilterProvider) {
                    FilterProvider provider = (FilterProvider)node;
                    for(KeySource condition : provider.getAllowConditions()) {
                        keys.addAll(condition.getKeys(source));
                        if(DebugFlags.enabled) {
                            break;
                        }
                    }
                    for(KeySource condition : provider.getForceConditions()) {
                        keys.addAll(condition.getKeys(source));
                        if(DebugFlags.enabled) {
                            break;
                        }
                    }
                }
                else if(node instanceof TargetingRule) {
                    TargetingRule rule = (TargetingRule) node;
                    for(KeySource condition : rule.getChildren()) {
                        keys.addAll(condition.getKeys(source));
                        if(DebugFlags.enabled) {
                            break;
                        }
                    }
                }
            }
            catch(ParseException e) {
                Logger.logWarningThrowable(LogTags.TAG, strings[0], e);
                return true;
            }
            catch(UnsupportedEncodingException e) {
                Logger.logWarningThrowable(LogTags.TAG, strings[2], e);
                return true;
            }
            catch(MalformedURLException e) {
                Logger.logWarningThrowable(LogTags.TAG, strings[1], e);
                return true;
            }
        }
        return false;
    }
}
