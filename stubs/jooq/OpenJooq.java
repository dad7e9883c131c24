// Build step, not project code: it stands in for the private jOOQ 1.6.x fork the project was written
// against, which cannot be had. It opens a published jar (jOOQ 1.6.9; jmustache too) the way the fork
// opened it: every class, method and field becomes public and no class or method stays final.
// A class that has a source file under the stub directory is left out: the stub replaces it.
// The fork's InsertSelectQueryImpl implemented org.jooq.InsertSelectQuery; the opened one does too.
// Usage: java -cp asm.jar stubs/jooq/OpenJooq.java <in.jar> <classes dir> [<stub source dir>]
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.objectweb.asm.*;

public class OpenJooq {
    static int open(int access) {
        return (access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED | Opcodes.ACC_FINAL)) | Opcodes.ACC_PUBLIC;
    }

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Path stubs = args.length > 2 ? Paths.get(args[2]) : null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                String src = e.getName().replaceAll("(\\$.*)?\\.class$", ".java");
                if (stubs != null && Files.exists(stubs.resolve(src))) continue;
                byte[] b = in.readAllBytes();
                b = open(b);
                Path p = out.resolve(e.getName());
                Files.createDirectories(p.getParent());
                Files.write(p, b);
            }
        }
    }

    static byte[] open(byte[] b) {
        ClassWriter w = new ClassWriter(0);
        new ClassReader(b).accept(new ClassVisitor(Opcodes.ASM9, w) {
            public void visit(int v, int acc, String n, String s, String sup, String[] i) {
                if (n.equals("org/jooq/impl/InsertSelectQueryImpl")) {
                    i = java.util.Arrays.copyOf(i, i.length + 1);
                    i[i.length - 1] = "org/jooq/InsertSelectQuery";
                }
                super.visit(v, open(acc), n, s, sup, i);
            }
            public void visitInnerClass(String n, String o, String in, int acc) {
                super.visitInnerClass(n, o, in, open(acc));
            }
            public FieldVisitor visitField(int acc, String n, String d, String s, Object v) {
                return super.visitField((acc & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC, n, d, s, v);
            }
            public MethodVisitor visitMethod(int acc, String n, String d, String s, String[] e) {
                return super.visitMethod(n.equals("<clinit>") ? acc : open(acc), n, d, s, e);
            }
        }, 0);
        return w.toByteArray();
    }
}
