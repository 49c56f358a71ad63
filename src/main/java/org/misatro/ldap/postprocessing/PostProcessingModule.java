package org.misatro.ldap.postprocessing;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.tapestry.ioc.MappedConfiguration;
import org.apache.tapestry.ioc.OrderedConfiguration;
import org.apache.tapestry.ioc.annotations.InjectService;
import org.apache.tapestry.ioc.services.ChainBuilder;
import org.apache.tapestry.ioc.services.PipelineBuilder;
import org.apache.tapestry.ioc.services.StrategyBuilder;
import org.apache.tapestry.ioc.util.StrategyRegistry;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.analyze.entrytype.DefaultEntry;
import org.misatro.ldap.postprocessing.analyze.entrytype.PersonEntry;
import org.misatro.ldap.postprocessing.analyze.impl.MatchAllAnalizer;
import org.misatro.ldap.postprocessing.analyze.impl.PersonAnalizer;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessorFilter;
import org.misatro.ldap.postprocessing.exec.TerminatorPostProcessor;
import org.misatro.ldap.postprocessing.exec.filters.CapitalizeFirstLetter;
import org.misatro.ldap.postprocessing.exec.filters.CreateEmail;
import org.misatro.ldap.postprocessing.exec.filters.LogTransformation;

public class PostProcessingModule {

    /**
     * Builds the analyzer as a chain of command. Analyzers run in contributed order, and the first
     * non-null result wins, so a null result means the entry is not handled at that step.
     */
    public static EntryTypeAnalyzer build(
            List<EntryTypeAnalyzer> commands,
            @InjectService("ChainBuilder") ChainBuilder chainBuilder) {

        return chainBuilder.build(EntryTypeAnalyzer.class, commands);
    }

    /**
     * At the end there must exists analyzers that returns default type for
     * unsupported types
     */
    public static void contributeEntryTypeAnalyzer(OrderedConfiguration<EntryTypeAnalyzer> configuration) {
        configuration.add("PersonAnalyzer", new PersonAnalizer());
        // The "after:*" constraint keeps the match-all analyzer last. Placed earlier, it would
        // turn every entry into a DefaultEntry before the more specific analyzers saw it.
        configuration.add("DefaultAnalyzer", new MatchAllAnalizer(), "after:*");
    }

    /**
     * This pipeline serves PersonEntry. Its own filters run first, and then DefaultPostProcessor
     * acts as the terminator, so person entries also pass through the default log filter.
     */
    public static EntryPostProcessor buildPersonPostProcessor(
            @InjectService("PipelineBuilder") PipelineBuilder builder,
            @InjectService("DefaultPostProcessor") EntryPostProcessor defaultPostProcessor,
            List<EntryPostProcessorFilter> configuration, Log serviceLog) {

        return builder.build(
                serviceLog,
                EntryPostProcessor.class,
                EntryPostProcessorFilter.class,
                configuration,
                defaultPostProcessor);
    }

    /**
     * At the end there must exists post processor that honors the interface but
     * don't do any change at entry, maybe a terminator filter
     */
    public static void contributePersonPostProcessor(OrderedConfiguration<EntryPostProcessorFilter> configuration) {
        configuration.add("log", new LogTransformation("Entry post processor log:"));
        // These constraints give the order log, capitalize, email. Each filter receives the rest
        // of the pipeline as its nextProcessor.
        configuration.add("capitalize", new CapitalizeFirstLetter(), "after:log");
        configuration.add("email", new CreateEmail(), "after:capitalize");
    }

    /**
     * At the end there must exists post processor that honors the interface but
     * don't do any change at entry, maybe a terminator filter
     */
    public static void contributeDefaultPostProcessor(OrderedConfiguration<EntryPostProcessorFilter> configuration) {
        configuration.add("log", new LogTransformation("Default post processor log:"));
    }

    /**
     * The default post processor runs its contributed filters and ends the
     * pipeline with a TerminatorPostProcessor, which returns the entry
     * unchanged
     */
    public static EntryPostProcessor buildDefaultPostProcessor(
            @InjectService("PipelineBuilder") PipelineBuilder builder,
            List<EntryPostProcessorFilter> configuration, Log serviceLog) {

        return builder.build(
                serviceLog,
                EntryPostProcessor.class,
                EntryPostProcessorFilter.class,
                configuration,
                new TerminatorPostProcessor());
    }

    /**
     * Build the navigator for execute of the right entry post processor for
     * every ldapEntry type
     */
    public static EntryPostProcessor build(Map<Class, EntryPostProcessor> configuration,
            @InjectService("StrategyBuilder") StrategyBuilder builder) {

        // Dispatch depends on the runtime class of the entry argument, found through the class
        // hierarchy. An entry whose type has no mapping here, such as one that was never analyzed,
        // has no processor to run.
        StrategyRegistry<EntryPostProcessor> registry =
                StrategyRegistry.newInstance(EntryPostProcessor.class, configuration);

        return builder.build(registry);
    }

    /**
     * For every ldapEntry type must contribute at least an post processor
     * object, processor must be able to support such type, in this case can't
     * contribute a default processor for unsupported types, for such reason
     * there must exists fallbacks filter that terminate supporting even when is
     * impossible to support an entry type
     */
    public static void contributeEntryPostProcessor(MappedConfiguration<Class, EntryPostProcessor> configuration,
            @InjectService("PersonPostProcessor") EntryPostProcessor personPostProcessor,
            @InjectService("DefaultPostProcessor") EntryPostProcessor defaultPostProcessor) {
        // Each entry type the analyzers can return needs a mapping. A new analyzer that returns
        // another type also needs a processor added here.
        configuration.add(PersonEntry.class, personPostProcessor);
        configuration.add(DefaultEntry.class, defaultPostProcessor);
    }
}
