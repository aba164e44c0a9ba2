// Sums the amounts of the items, keeps the summary at `path` in the S3 gateway and on the local disk, writes a text
// copy to the S3 gateway and to a temporary file, logs it; gives back what was read back from each place.
def summary = [count: items.size(), total: items.sum { it.amount }]
s3.putAsJSON(path, summary)
local.putAsJSON(path, summary)
s3.put(path + '.txt', 'text/plain', new StringReader("total=${summary.total}"), 'UTF-8')
def file = temp.toFile(path + '.txt')
file.text = "total=${summary.total}"
log.info('summary of {}: {}', path, summary)
return [s3Total: s3.getAsObject(path).total, localTotal: local.getAsObject(path).total,
        s3Text: s3.getAsStream(path + '.txt').text, fileText: file.text]
