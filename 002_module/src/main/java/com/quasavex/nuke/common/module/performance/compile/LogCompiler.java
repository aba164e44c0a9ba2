/*
 * Rewrites a class with Javassist so that methods carrying the performance annotations record
 * timing and argument values when they run. `compile` first checks for a marker field, then passes
 * each declared method through every annotation step. The `Perf` and `PerfDuration` steps rename
 * the method to a private copy with a suffix and add a method under the old name whose body comes
 * from a template resource. The parameter step inserts guarded tracer calls at the start of the
 * body. If anything changed, the marker is added and the class file is written out.
 */
package com.quasavex.nuke.common.module.performance.compile;

import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfErrorTracer;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.NotFoundException;
import javassist.bytecode.AccessFlag;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.AttributeInfo;
import javassist.bytecode.BadBytecode;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.ParameterAnnotationsAttribute;
import javassist.bytecode.annotation.Annotation;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;

public class LogCompiler {
    private final CtClass ctClass;
    /**
     * Only the one-argument constructor looks the class up here; the two-argument constructor uses
     * its own pool argument, while this field still holds the default pool.
     */
    private final ClassPool pool = ClassPool.getDefault();

    /**
     * A class that cannot be found in the pool is reported as an IllegalStateException wrapping
     * the NotFoundException.
     */
    public LogCompiler(String className) {
        try {
            this.ctClass = pool.get(className);
        } catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public LogCompiler(ClassPool pool, String className) {
        try {
            this.ctClass = pool.get(className);
        } catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public CtClass getCtClass() {
        return ctClass;
    }

    /**
     * Returns true only when at least one method was changed, and only then writes the class file
     * under the directory given by path; false means nothing was written.
     */
    public boolean compile(String path) throws Exception {
        CtField field = null;
        try {
            // An absent field makes getDeclaredField throw NotFoundException, which is swallowed
            // to leave null; a present marker means the class was already instrumented.
            field = ctClass.getDeclaredField("_$perf_done");
        } catch (NotFoundException e) {
        }
        if (field != null) {
            return false;
        }

        // The array is taken once, so wrapper methods added during the loop are not visited again.
        CtMethod[] methods = ctClass.getDeclaredMethods();
        boolean result = false;
        // Each step is called into its own variable before the OR, so no step is skipped by
        // short-circuiting. A method with both Perf and PerfDuration named save ends as: save
        // (perf template) calls save_$perf (duration template), which calls save_$perf_$duration
        // (the original body).
        for (CtMethod method : methods) {
            boolean compilePerfMethod = compilePerfMethod(method);
            boolean compilePerfParameter = compilePerfParameter(method);
            boolean compilePerfDuration = compilePerfDuration(method);
            boolean compilePerfVariable = compilePerfVariable(method);
            result = result || compilePerfMethod || compilePerfParameter || compilePerfDuration || compilePerfVariable;
        }
        if (result) {
            field = CtField.make("private boolean _$perf_done = true;", ctClass);
            ctClass.addField(field);
            // Keeps the class data usable after writeFile; detach then removes the class from the
            // pool.
            ctClass.stopPruning(true);
            ctClass.writeFile(path);
            ctClass.detach();
        }
        return result;
    }

    protected boolean compilePerfMethod(CtMethod originalMethod) throws CannotCompileException, NotFoundException, IOException, ClassNotFoundException {
        Perf perf = this.getAnnotation(originalMethod, Perf.class);
        if (perf == null) {
            return false;
        }
        // These keys fill the ${operation} and ${errorTracer} placeholders of the template.
        String operation = perf.operation();
        Class<? extends PerfErrorTracer> errorTracer = perf.errorTracer();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("operation", operation);
        if (errorTracer == null) {
            parameters.put("errorTracer", "null");
        } else {
            // The tracer is inserted as a constructor expression, so the generated source calls a
            // no-argument constructor of that class.
            parameters.put("errorTracer", "new " + errorTracer.getName() + "()");
        }
        this.compileWithTemplate(originalMethod, "perf.template", "_$perf", parameters);
        return true;
    }

    protected boolean compilePerfParameter(CtMethod method) throws CannotCompileException, ClassNotFoundException {
        List<PerfParameter> perfParameters = this.getPerfParameters(method);
        if (CollectionUtils.isEmpty(perfParameters)) {
            return false;
        }
        // Each entry is a separate insertBefore, and each call places its code at the very start,
        // so entries run in reverse list order.
        for (PerfParameter each : perfParameters) {
            if (each.multiple()) {
                // Javassist's $args is the argument array; any failure while resolving or logging
                // is caught, so the traced call still proceeds.
                method.insertBefore("try{\n" + "com.quasavex.nuke.common.module.performance.log.PerfTracer.get().messages(\""
                        + each.name() + "\", com.quasavex.nuke.common.module.performance.compile.ValueParseUtils.toString(" +
                        "com.quasavex.nuke.common.module.performance.compile.ValueParseUtils.getValue($args, \""
                        + each.value() + "\")));\n" +
                        "}catch(Exception e){}\n");
            } else {
                method.insertBefore("try{\n" + "com.quasavex.nuke.common.module.performance.log.PerfTracer.get().message(\""
                        + each.name() + "\", com.quasavex.nuke.common.module.performance.compile.ValueParseUtils.toString(" +
                        "com.quasavex.nuke.common.module.performance.compile.ValueParseUtils.getValue($args, \""
                        + each.value() + "\")));\n" +
                        "}catch(Exception e){}\n");
            }
        }
        return true;
    }

    protected boolean compilePerfDuration(CtMethod originalMethod) throws CannotCompileException, NotFoundException, IOException, ClassNotFoundException {
        Object annotation = getAnnotation(originalMethod, PerfDuration.class);
        if (annotation == null) {
            return false;
        }
        // The three values fill ${action}, ${target} and ${statistics}; the boolean becomes the
        // text "true" or "false".
        PerfDuration perfDuration = (PerfDuration) annotation;
        String action = perfDuration.action();
        String target = perfDuration.target();
        boolean statistics = perfDuration.statistics();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", action);
        parameters.put("target", target);
        parameters.put("statistics", String.valueOf(statistics));
        this.compileWithTemplate(originalMethod, "perf.duration.template", "_$duration", parameters);
        return true;
    }

    protected boolean compilePerfVariable(CtMethod method) throws BadBytecode {
        return false;
    }

    /**
     * Turns the original into a private helper named original plus postfix and adds a new method
     * with the original name and signature. Its body is the template with placeholders replaced,
     * and it calls the helper.
     */
    protected void compileWithTemplate(CtMethod originalMethod, String templateName, String methodPostfix,
                                       Map<String, String> parameters) throws CannotCompileException, NotFoundException, IOException, ClassNotFoundException {
        String originalMethodName = originalMethod.getName();
        String targetMethodName = originalMethodName + methodPostfix;
        // The rename happens on the existing CtMethod object, so later steps that receive it work
        // on the renamed helper, and code already inserted stays with the original body.
        originalMethod.setName(targetMethodName);
        CtMethod targetMethod = CtNewMethod.copy(originalMethod, originalMethodName, ctClass, null);
        // Only the helper becomes private; the copy keeps the original access flags.
        originalMethod.setModifiers(AccessFlag.setPrivate(originalMethod.getModifiers()));

        copyAnnotations(targetMethod, originalMethod);

        // For example, int gives "int result = " as prefix and "return result;" as postfix, while
        // void leaves both empty.
        String type = originalMethod.getReturnType().getName();
        // The resource name is relative, so it is resolved in the package of LogCompiler.
        String template = IOUtils.toString(LogCompiler.class.getResourceAsStream(templateName), "UTF-8");
        // for method with result
        String prefix = "";
        String postfix = "";
        if (!"void".equals(type)) {
            prefix = type + " result = ";
            postfix = "return result;";
        }
        // ${methodName} becomes the renamed helper's name, so the template body calls the original
        // code.
        String body = template.replace("${prefix}", prefix).replace("${postfix}", postfix)
                .replace("${methodName}", targetMethodName);
        // Map keys are substituted after the fixed placeholders, so a value containing ${prefix}
        // is left as written.
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            body = body.replace("${" + entry.getKey() + "}", entry.getValue());
        }

        // setBody compiles the source text; a template that does not compile surfaces as
        // CannotCompileException.
        targetMethod.setBody(body);
        ctClass.addMethod(targetMethod);
    }

    protected void copyAnnotations(CtMethod targetMethod, CtMethod originalMethod) throws ClassNotFoundException {
        // Annotations of these four types stay only on the renamed helper; every other method
        // annotation is carried over to the new method.
        Set<String> perfTypeNames = Sets.newHashSet(Perf.class.getName(), PerfDuration.class.getName(),
                PerfParameter.class.getName(), PerfParameters.class.getName());

        // copy annotations
        MethodInfo methodInfo = originalMethod.getMethodInfo();
        AnnotationsAttribute originalAnnotationsAttribute = (AnnotationsAttribute) methodInfo
                .getAttribute(AnnotationsAttribute.visibleTag);
        if (originalAnnotationsAttribute != null) {       //has annotations
            AnnotationsAttribute targetAttribute = new AnnotationsAttribute(
                    originalAnnotationsAttribute.getConstPool(), AnnotationsAttribute.visibleTag);
            boolean existAnnotation = false;
            for (Annotation annotation : originalAnnotationsAttribute.getAnnotations()) {
                if (!perfTypeNames.contains(annotation.getTypeName())) {
                    existAnnotation = true;
                    targetAttribute.addAnnotation(annotation);
                }
            }
            // The filtered attribute is attached only if at least one annotation survived the
            // filter.
            if (existAnnotation) {
                targetMethod.getMethodInfo().addAttribute(targetAttribute);
            }
        }

        // copy parameter annotations
        ParameterAnnotationsAttribute originalParameterAnnotationsAttribute = (ParameterAnnotationsAttribute) methodInfo
                .getAttribute(ParameterAnnotationsAttribute.visibleTag);
        if (originalParameterAnnotationsAttribute != null) {
            // Parameter annotations are copied whole, including any PerfParameter, reusing the
            // source constant pool because both methods belong to the same class.
            AttributeInfo targetAttribute = originalParameterAnnotationsAttribute.copy(
                    originalParameterAnnotationsAttribute.getConstPool(), null);
            targetMethod.getMethodInfo().addAttribute(targetAttribute);
        }
    }

    /**
     * Collects entries from the PerfParameters container, then a single PerfParameter, then one
     * wrapper per annotated parameter. An empty list means the parameter step does nothing.
     */
    private List<PerfParameter> getPerfParameters(CtMethod method) throws ClassNotFoundException {
        PerfParameters perfParameters = getAnnotation(method, PerfParameters.class);
        PerfParameter perfParameter = getAnnotation(method, PerfParameter.class);
        final List<PerfParameter> result = Lists.newArrayList();
        if (perfParameters != null) {
            result.addAll(Lists.newArrayList(perfParameters.value()));
        }
        if (perfParameter != null) {
            result.add(perfParameter);
        }

        Object[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            final int parameterIndex = i;
            Object[] objects = annotations[i];
            for (Object object : objects) {
                if (object instanceof PerfParameter) {
                    final PerfParameter p = (PerfParameter) object;
                    result.add(new PerfParameter() {
                        @Override
                        public Class<? extends java.lang.annotation.Annotation> annotationType() {
                            return PerfParameter.class;
                        }

                        @Override
                        public String value() {
                            // Every "this" becomes the parameter's index in braces; for example,
                            // "this.id" on the second parameter becomes "{1}.id", which
                            // ValueParseUtils reads as property id of argument 1.
                            return p.value().replace("this", "{" + parameterIndex + "}");
                        }

                        @Override
                        public String name() {
                            return p.name();
                        }

                        @Override
                        public boolean multiple() {
                            return p.multiple();
                        }
                    });
                }
            }
        }
        return result;
    }

    protected <T extends java.lang.annotation.Annotation> T getAnnotation(CtMethod method, Class<T> clazz) throws ClassNotFoundException {
        Object result = method.getAnnotation(clazz);
        if (result == null) {
            return null;
        }
        // When the returned object is not an instance of clazz, its class name is printed and the
        // method is treated as unannotated; otherwise the check guarantees the cast below holds.
        if (!clazz.isAssignableFrom(result.getClass())) {
            System.out.println(result.getClass().getName());
            return null;
        }
        return (T) result;
    }

}
