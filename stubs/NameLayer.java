/*
 * Build step (not game code): gives the libraries the member names the game calls them by.
 * Reads the name table in stubs/names/*.txt and writes library classes into the build's output folder:
 *  - libGDX: a final bridge method (in an interface: a default method) under each obfuscated name, calling the
 *    real member; a static final field alias beside the real field. The real names stay.
 *  - Spriter (com.brashmonkey.spriter): classes and the listed members renamed outright to the com.b.a names,
 *    so that Spriter's own calls reach the game's overrides.
 * Table lines: "<owner> <realMethod>(<simple param types>) <alias>", "<owner> <realField> <alias>",
 * "<real class> <alias class>" (Spriter only). Usage: java NameLayer.java <outdir> <namesdir>
 */

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

public class NameLayer {
    static final String SPRITER = "com/brashmonkey/spriter/";

    record Entry(String owner, String member, String params, String alias, String where) {
        boolean isMethod() { return params != null; }
    }

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        List<Entry> entries = new ArrayList<>();
        Map<String, String> classRenames = new LinkedHashMap<>();
        List<Path> tables;
        try (var files = Files.list(Paths.get(args[1]))) {
            tables = files.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        for (Path table : tables) {
            int n = 0;
            for (String raw : Files.readAllLines(table)) {
                n++;
                String line = raw.replaceAll("#.*", "").trim();
                if (line.isEmpty()) continue;
                String[] t = line.split("\\s+");
                String where = table.getFileName() + ":" + n;
                if (t.length == 2) {
                    classRenames.put(t[0].replace('.', '/'), t[1].replace('.', '/'));
                } else if (t.length == 3) {
                    int p = t[1].indexOf('(');
                    entries.add(p < 0 ? new Entry(t[0].replace('.', '/'), t[1], null, t[2], where)
                            : new Entry(t[0].replace('.', '/'), t[1].substring(0, p),
                            t[1].substring(p + 1, t[1].length() - 1), t[2], where));
                } else {
                    throw new IllegalArgumentException(where + ": cannot read \"" + raw + "\"");
                }
            }
        }
        Map<String, List<Entry>> bridges = new TreeMap<>();
        List<Entry> renames = new ArrayList<>();
        for (Entry e : entries) {
            if (e.owner.startsWith(SPRITER)) renames.add(e);
            else bridges.computeIfAbsent(e.owner, k -> new ArrayList<>()).add(e);
        }
        for (Map.Entry<String, List<Entry>> c : bridges.entrySet()) {
            ClassNode node = read(c.getKey());
            for (Entry e : c.getValue()) {
                if (e.isMethod()) addBridge(node, e);
                else addFieldAlias(node, e);
            }
            write(out, node);
        }
        renameSpriter(out, classRenames, renames);
    }

    /** The library's own class, from its jar (never from the output folder this step writes). */
    static ClassNode read(String internalName) throws IOException {
        Enumeration<URL> urls = ClassLoader.getSystemResources(internalName + ".class");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (!"jar".equals(url.getProtocol())) continue;
            try (InputStream in = url.openStream()) {
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, 0);
                return node;
            }
        }
        throw new IllegalArgumentException("no library class " + internalName);
    }

    static String simpleNames(String desc) {
        StringBuilder b = new StringBuilder();
        for (Type t : Type.getArgumentTypes(desc)) {
            if (b.length() > 0) b.append(',');
            String name = t.getClassName();
            b.append(name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1));
        }
        return b.toString();
    }

    /** The real method: declared in the owner or inherited from its supertypes. */
    static MethodNode find(ClassNode node, Entry e) throws IOException {
        for (MethodNode m : node.methods)
            if (m.name.equals(e.member) && simpleNames(m.desc).equals(e.params)) return m;
        List<String> supers = new ArrayList<>(node.interfaces);
        if (node.superName != null && !node.superName.equals("java/lang/Object")) supers.add(0, node.superName);
        for (String s : supers) {
            if (s.startsWith("java/")) continue;
            MethodNode m = find(read(s), e);
            if (m != null) return m;
        }
        return null;
    }

    static void addBridge(ClassNode node, Entry e) throws IOException {
        MethodNode real = find(node, e);
        if (real == null) throw new IllegalArgumentException(e.where + ": no " + e.member + "(" + e.params + ") in " + node.name);
        for (MethodNode m : node.methods)
            if (m.name.equals(e.alias) && m.desc.equals(real.desc))
                throw new IllegalArgumentException(e.where + ": " + node.name + " has " + e.alias + real.desc + " already");
        boolean isInterface = (node.access & Opcodes.ACC_INTERFACE) != 0;
        boolean isStatic = (real.access & Opcodes.ACC_STATIC) != 0;
        int access = real.access & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_STATIC | Opcodes.ACC_VARARGS);
        if (!isInterface) access |= Opcodes.ACC_FINAL;
        MethodNode bridge = new MethodNode(access, e.alias, real.desc, real.signature,
                real.exceptions.toArray(new String[0]));
        InsnList code = bridge.instructions;
        int slot = 0;
        if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, slot++));
        for (Type t : Type.getArgumentTypes(real.desc)) {
            code.add(new VarInsnNode(t.getOpcode(Opcodes.ILOAD), slot));
            slot += t.getSize();
        }
        int invoke = isStatic ? Opcodes.INVOKESTATIC : isInterface ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
        code.add(new MethodInsnNode(invoke, node.name, real.name, real.desc, isInterface));
        code.add(new InsnNode(Type.getReturnType(real.desc).getOpcode(Opcodes.IRETURN)));
        node.methods.add(bridge);
        if (isInterface && node.version < Opcodes.V1_8) node.version = Opcodes.V1_8;
    }

    static void addFieldAlias(ClassNode node, Entry e) {
        FieldNode real = node.fields.stream().filter(f -> f.name.equals(e.member)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(e.where + ": no field " + e.member + " in " + node.name));
        if ((real.access & (Opcodes.ACC_STATIC | Opcodes.ACC_FINAL)) != (Opcodes.ACC_STATIC | Opcodes.ACC_FINAL))
            throw new IllegalArgumentException(e.where + ": " + e.member + " is not static final; mend the source");
        node.fields.add(new FieldNode(real.access, e.alias, real.desc, real.signature, real.value));
        if (real.value != null) return;
        MethodNode clinit = node.methods.stream().filter(m -> m.name.equals("<clinit>")).findFirst().orElseThrow();
        for (AbstractInsnNode insn : clinit.instructions.toArray()) {
            if (insn.getOpcode() != Opcodes.RETURN) continue;
            InsnList copy = new InsnList();
            copy.add(new FieldInsnNode(Opcodes.GETSTATIC, node.name, real.name, real.desc));
            copy.add(new FieldInsnNode(Opcodes.PUTSTATIC, node.name, e.alias, real.desc));
            clinit.instructions.insertBefore(insn, copy);
        }
    }

    static void write(Path out, ClassNode node) throws IOException {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        Path file = out.resolve(node.name + ".class");
        Files.createDirectories(file.getParent());
        Files.write(file, writer.toByteArray());
    }

    static void renameSpriter(Path out, Map<String, String> classRenames, List<Entry> renames) throws IOException {
        URL url = null;
        for (URL u : Collections.list(ClassLoader.getSystemResources(SPRITER + "Data.class")))
            if ("jar".equals(u.getProtocol())) url = u;
        if (url == null) throw new IllegalArgumentException("Spriter is not on the class path");
        Map<String, ClassNode> nodes = new HashMap<>();
        try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
            for (JarEntry je : Collections.list(jar.entries())) {
                if (!je.getName().startsWith(SPRITER) || !je.getName().endsWith(".class")) continue;
                try (InputStream in = jar.getInputStream(je)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, 0);
                    nodes.put(node.name, node);
                }
            }
        }
        // owner + name + desc (original names) -> alias
        Map<String, String> members = new HashMap<>();
        for (Entry e : renames) {
            ClassNode node = nodes.get(e.owner);
            if (node == null) throw new IllegalArgumentException(e.where + ": no Spriter class " + e.owner);
            String key = null;
            if (e.isMethod()) {
                for (MethodNode m : node.methods)
                    if (m.name.equals(e.member) && simpleNames(m.desc).equals(e.params)) key = m.name + m.desc;
            } else {
                for (FieldNode f : node.fields) if (f.name.equals(e.member)) key = f.name;
            }
            if (key == null) throw new IllegalArgumentException(e.where + ": no " + e.member + " in " + e.owner);
            members.put(e.owner + "." + key, e.alias);
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return classRenames.getOrDefault(internalName, internalName);
            }

            String member(String owner, String key) {
                for (String c = owner; c != null && nodes.containsKey(c); c = nodes.get(c).superName) {
                    String alias = members.get(c + "." + key);
                    if (alias != null) return alias;
                    for (String i : nodes.get(c).interfaces) {
                        alias = members.get(i + "." + key);
                        if (alias != null) return alias;
                    }
                }
                return null;
            }

            @Override
            public String mapMethodName(String owner, String name, String desc) {
                String alias = member(owner, name + desc);
                return alias != null ? alias : name;
            }

            @Override
            public String mapFieldName(String owner, String name, String desc) {
                String alias = member(owner, name);
                return alias != null ? alias : name;
            }
        };
        for (ClassNode node : nodes.values()) {
            ClassWriter writer = new ClassWriter(0);
            node.accept(new ClassRemapper(writer, remapper));
            Path file = out.resolve(remapper.map(node.name) + ".class");
            Files.createDirectories(file.getParent());
            Files.write(file, writer.toByteArray());
        }
    }
}
