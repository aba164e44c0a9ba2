// Greets the one named by the argument `name`.
"Hello, ${name}!".toString()
